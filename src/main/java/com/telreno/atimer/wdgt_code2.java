/*
 * A second widget provider that shares wdgt_code's behaviour of stopping SimpleClockService when
 * disabled.
 */
package com.telreno.atimer;

public class wdgt_code2 extends wdgt_code
{
}
