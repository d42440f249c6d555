/*
 * Thread factory whose threads run at the lowest Java priority; INSTANCE is one shared factory for
 * all callers.
 */
package app.players;

import java.util.concurrent.ThreadFactory;

public final class LowPriorityThreadFactory implements ThreadFactory {
	public static final LowPriorityThreadFactory INSTANCE = new LowPriorityThreadFactory();
	
	@Override
	public final Thread newThread(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
