package com.lanvatix.engine.baseintrf;

/**
 * Called on each tick of the form manager's shared timer.
 */
public interface ITimerProc
{
	/**
	 * Called on every tick, so any work here repeats at the timer's rate.
	 */
	void onTimer();
}
