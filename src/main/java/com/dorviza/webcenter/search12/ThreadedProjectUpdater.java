/*
 * Queues batches of project ids and, on one background worker, refreshes the index entries for
 * each project. updateProject and updateProjects wrap the ids in a PUAction. doAction runs inside
 * an AppContext supplied by ContextPoviderBean and calls three IndexModifierBean methods for each
 * id. The standard queue is a GenericQueueWithIDBitMap driven by a filter that exposes each
 * action's id collection, and an action with a null collection is the deblocking dummy and does
 * nothing.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.AsyncExecutor;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.async.GenericQueueWithIDBitMap;
import com.dorviza.webcenter.async.QueenBee;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

class ThreadedProjectUpdater extends AsyncExecutor<ThreadedProjectUpdater.PUAction>
		implements AsyncHelper.ProvidesDeamonInfo {

	private static final Logger log = LogMgr.getLogger(ThreadedProjectUpdater.class);
	
	/**
	 * Constant key passed to getOneStarted; every call uses this same object.
	 */
	private static final Object KEY = new Object();
	
	static class PUAction {
		final Collection<String> collection;

		public PUAction(final Collection<String> collection) {
			this.collection = collection;
		}
	}
	
    /** use this to access the right instance of the updater */
	protected static ThreadedProjectUpdater getOneStarted() {
		return getOneStarted(ThreadedProjectUpdater.class, KEY, false, new AsyncExecutor.Generator<ThreadedProjectUpdater>() {

			@Override
			public ThreadedProjectUpdater generate() {
				final ThreadedProjectUpdater out = new ThreadedProjectUpdater();
				myQueen.reportForDuty(out);
				return out;
			}

			@Override
			public String toString() {
				return ThreadedProjectUpdater.class.toString() + ".generator";
			}
		});
	}

	private static final QueenBee myQueen = new QueenBee();

	static void registerQueenMom(QueenBee mom) {
		mom.reportForDuty(myQueen);
	}
	
	/**
	 * Both beans are looked up lazily and cached. Being volatile lets the double-checked lookups
	 * below publish a fully set reference to other threads.
	 */
	private volatile ContextPoviderBean cp = null;
    private final Object cpGuard = new Object();
	private volatile IndexModifierBean im = null;
    private final Object imGuard = new Object();
    
    @Override
    protected PUAction deblockingAction() {
    	// A null collection marks the dummy action, which doAction skips and the queue filter
    	// treats as a non-id action.
    	return new PUAction(null);
    }
	
	@Override
    public boolean isDeamon() {
        return true;
    }

    @Override
    protected void doAction(PUAction action) throws Exception {
    	if(action.collection != null) {
	        getContextPoviderBean().execInContext(new ContextPoviderBean.InContextExec<Object>() {
	
	            @Override
	            public Object exec(AppContext ctx) throws Exception {
	            	// Errors are caught per project, so a failing id is logged and the rest of the
	            	// batch still runs. For one id, the three calls stop at the first failure.
	            	for (final String projectId : action.collection) {
	                    try {
	                        getIndexModifierBean().modifyIndex("00000_0000000001", projectId,
	                                2);
	                        getIndexModifierBean().updateProjectDocsByProject(ctx, projectId,
	                                2);
	                        getIndexModifierBean().modifyTaskByProjId(ctx, projectId);
	                    } catch (Exception e) {
	                        log.log(Level.SEVERE, "issue when updating project index and related", e);
	                    }
	            	}
	                return null;
	            }
            });
    	} // else is a dummy - no action required!
    }

	@Override
	protected BlockingQueue<PUAction> createStandardQueue(final int size) {
		// The filter treats only actions with a non-null collection as id actions, exposes their
		// ids, and wraps a collection back into a PUAction, so the queue can rebuild actions from
		// the ids it holds.
		return new GenericQueueWithIDBitMap<PUAction>(
				new GenericQueueWithIDBitMap.Filter<PUAction>() {
					
					@Override
					public boolean isIDAction(final PUAction action) {
						return action.collection != null;
					}
					
					@Override
					public Collection<String> idCollection(final PUAction action) {
						return action.collection;
					}
					
					@Override
					public PUAction wrap(final Collection<String> collection) {
						return new PUAction(collection);
					}
				},
				PUAction.class);
	}
	
	@Override
	protected Queue<PUAction> createPriorityQueue(final int size) {
		return new LinkedList<PUAction>();
	}

    /**
     * Double-checked lookup: the unsynchronized test skips locking once cp is set, and the second
     * test stops two threads from both looking it up.
     */
    private ContextPoviderBean getContextPoviderBean() {
        if (cp == null) {
        	synchronized (cpGuard) {
				if(cp == null) {
					cp = LocalBeanFinder.find(ContextPoviderBean.class);
				}
			}
        }
        return cp;
    }


    private IndexModifierBean getIndexModifierBean() {
        if (im == null) {
            synchronized(imGuard) {
                if(im ==null) {
                    im = LocalBeanFinder.find(IndexModifierBean.class);
                }
            }
        }
        return im;
    }

    /**
     * Wraps the single id in a one-element list and queues it like a batch.
     */
    boolean updateProject(final String id) throws InterruptedException {
    	final ArrayList<String> help = new ArrayList<String>();
    	help.add(id);
		return updateProjects(help);
	}

	boolean updateProjects(final Collection<String> ids) throws InterruptedException {
    	return queue(new PUAction(ids));
	}

	@Override
	protected void safeEnd() throws Exception {
		myQueen.reportOffDuty(this);
	}
}
