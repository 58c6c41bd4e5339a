package com.dorviza.webcenter.src.util.bulkloading;

import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps side effects in the order their slots were taken, whatever order the fetches finish in.
 * next() reserves a slot; the actions given to a slot (use, add) run once every earlier slot is
 * used. use, add and markUsed each mark their slot used; a slot never marked holds back all later
 * ones.
 */
public class FetchSideEffectOrder {

	private static final Logger log = LogMgr.getLogger(FetchSideEffectOrder.class);

	public interface Action {
		void execute() throws Exception;
	}

	private final List<InOrder> slots = new ArrayList<>();
	/** Index of the first slot not yet used; every slot before it is used. */
	private int current = 0;
	private boolean advancing = false;

	public InOrder next() {
		InOrder slot = new InOrder();
		slots.add(slot);
		return slot;
	}

	private void advance() {
		if (advancing) {
			return;
		}
		advancing = true;
		try {
			while (current < slots.size()) {
				InOrder slot = slots.get(current);
				slot.runWaiting();
				if (!slot.used) {
					break;
				}
				current++;
			}
		} finally {
			advancing = false;
		}
	}

	public class InOrder {

		private boolean used = false;
		private final Deque<Runnable> waiting = new ArrayDeque<>();

		/**
		 * Runs the action when all earlier slots are used, and marks this slot used. An error of
		 * the action goes to errorsTo.
		 */
		public void use(final Action action, final FetchResult<?> errorsTo) {
			waiting.add(() -> {
				try {
					action.execute();
				} catch (Exception e) {
					if (errorsTo != null) {
						errorsTo.resolveWithException(e);
					} else {
						log.log(Level.SEVERE, "Side effect failed", e);
					}
				}
			});
			used = true;
			if (slots.indexOf(this) < current) {
				// already passed: every earlier slot is used
				runWaiting();
			} else {
				advance();
			}
		}

		/**
		 * Adds item to list in slot order, and marks this slot used.
		 */
		public <T> void add(final List<? super T> list, final T item, final FetchResult<?> errorsTo) {
			use(() -> list.add(item), errorsTo);
		}

		public void markUsed() {
			if (used) {
				return;
			}
			used = true;
			advance();
		}

		private void runWaiting() {
			Runnable action;
			while ((action = waiting.poll()) != null) {
				action.run();
			}
		}
	}
}
