/*
 * Stores pending ids as bits, grouped by the site id taken from each id, in growable lists of
 * fixed-size BitSet pages. put sets one bit per id and then wakes waiters; poll takes, for each
 * known site, the highest non-empty page by swapping in a fresh BitSet, and rebuilds the ids from
 * the site and bit position. The site map is guarded by a fair read/write lock, each page list by
 * its own monitor and each page by its own monitor. take and the timed poll block on a separate
 * guard object that put notifies, and re-check emptiness under that guard before waiting.
 */
package com.dorviza.webcenter.async.queues;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// queue of ids stored as bits in pages per site; each poll returns the ids of one page per site
public class PagedBitMapIDQueue implements BlockingQueue<Collection<String>> {

    /**
     * The default shift of 13 gives 8192 ids per page.
     */
    private static final int PAGE_SHIFT_DEFAULT = 13;
    private final int pageShift;
    private final int pageSize;
    /**
     * The largest index whose page number still fits in an int; with shift 13 this is
     * (2^31-1)*8192 + 8191.
     */
    private final long maxIndex;

    private static final class Page {
        /**
         * Replaced whole by poll rather than cleared, so the bits taken out can be read after the
         * page monitor is released.
         */
        volatile BitSet content = new BitSet();
    }

    /**
     * Maps a site id to its page list; page i covers the indices i*pageSize to
     * i*pageSize+pageSize-1. Lists only grow, and only clear drops them.
     */
    private final HashMap<Integer,ArrayList<Page>> pages = new HashMap<>();

    private final ReadWriteLock mapLock = new ReentrantReadWriteLock(true);

    private final Object waitGuard = new Object();

    public PagedBitMapIDQueue() {
       this(PAGE_SHIFT_DEFAULT);
    }

    public PagedBitMapIDQueue(int pageShift) {
        this.pageShift = pageShift;
        this.pageSize = 1 << pageShift;
        this.maxIndex = ((0x7FFF_FFFFL) << pageShift) + pageSize - 1;
    }

    /**
     * Splits an id index into a page number and a bit position. For example, index 20000 with
     * shift 13 gives page 20000>>13 = 2 and bit 20000-16384 = 3616.
     */
    private Pair<Integer,Integer> pagedIndex( String id ) {
        if (!IdGenerator.isIDFormat(id))
            throw new IllegalArgumentException(id + " is not a valid webcenter id");
        long index = IdGenerator.getIndex(id);
        if (index<0)
            throw new IllegalArgumentException("negative indexes not allowed");
        if (index > this.maxIndex)
            throw new IllegalArgumentException("exceeds the maximum index; max: " + maxIndex + "; current:" + index);
        long pageIndex = index >> this.pageShift;
        long contentIndex = index-(pageIndex << this.pageShift);
        return new Pair<>((int)pageIndex, (int)contentIndex);
    }

    // copy of the site ids, so the map lock is not held while iterating
    private Collection<Integer> keys() {
        mapLock.readLock().lock();
        try {
            return new ArrayList<>( pages.keySet() );
        } finally {
            mapLock.readLock().unlock();
        }
    }

    /**
     * The read lock serves the common case. The write lock re-checks, so threads racing on a new
     * site share one list. Lookups from contains and remove also register an empty list for an
     * unseen site. The size returned is a snapshot, and callers loop only up to it.
     */
    private Pair<ArrayList<Page>,Integer> getPageList( int siteID) {
        ArrayList<Page> pageList;
        mapLock.readLock().lock();
        try {
            pageList = pages.get( siteID );
        } finally {
            mapLock.readLock().unlock();
        }
        if (pageList==null) {
            mapLock.writeLock().lock();
            try {
                pageList = pages.get( siteID );
                if (pageList==null) {
                    pageList = new ArrayList<>();
                    pages.put( siteID, pageList );
                }
            } finally {
                mapLock.writeLock().unlock();
            }
        }
        Pair<ArrayList<Page>,Integer> out;
        synchronized (pageList) {
            // while content is always expanded and never shrunk the lenght must be consistent with the content array in the allocatd pages
            // but pages.get.size can increase without causing any bugs here
            out = new Pair<> (pageList,pageList.size());
        }
        return out;
    }

    // a page is read under the list monitor that put holds while appending, so a concurrent resize cannot hand back a stale slot
    private static Page page(ArrayList<Page> pageList, int index) {
        synchronized (pageList) {
            return pageList.get(index);
        }
    }

    @Override
    public Collection<String> remove() {
        Collection<String> out = poll();
        if (out==null) {
            throw new NoSuchElementException();
        }
        return out;
    }

    @Override
    public Collection<String> poll() {
        ArrayList<String> out = new ArrayList<>();
        for (int key : this.keys()) {
            Pair<ArrayList<Page>,Integer> pPair = this.getPageList( key );
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();
            // Pages are scanned from highest to lowest, and the loop stops after the first page
            // that had bits.
            for (int i=numPages-1; i>=0; i--) {
                BitSet set = null;
                Page p = page(pageList, i);
                // The check and the swap happen under the page monitor, so a concurrent put either
                // lands in the taken set or in the new one, never in neither.
                synchronized (p) {
                    if (!p.content.isEmpty()) {
                        set = p.content;
                        p.content = new BitSet();
                    }
                }
                if (set!=null) {
                    long offset = ((long)i) << pageShift;
                    // Bits are read from highest to lowest, so ids come out in descending index
                    // order within the page.
                    for (int j=set.length()-1; j>=0; j--) {
                        if (set.get( j ))
                            out.add( IdGenerator.buildId( key, (int)offset + j) );
                    }
                    break; // only the highest non-empty page of each site is taken per poll
                }
            }
        }
        // Returns null rather than an empty list when no site had any bits.
        return out.size()>0 ? out : null;
    }

    @Override
    public Collection<String> element() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public Collection<String> peek() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public int size() {
        // Counts set bits, one per distinct queued id, in a long, then clamps the total to
        // Integer.MAX_VALUE.
        long size = 0;
        for (int key : keys()) {
            Pair<ArrayList<Page>,Integer> pPair = getPageList( key );
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();
            for (int i=numPages-1; i>=0; i--) {
                Page p = page(pageList, i);
                synchronized (p) {
                    size += p.content.cardinality();
                }
            }
        }
        return size>Integer.MAX_VALUE ?  Integer.MAX_VALUE : (int)size;
    }

    @Override
    public boolean isEmpty() {
        // Returns false at the first page with any bit set.
        for (int key : keys()) {
            Pair<ArrayList<Page>,Integer> pPair = getPageList( key );
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();
            for (int i=numPages-1; i>=0; i--) {
                Page p = page(pageList, i);
                synchronized (p) {
                    if (!p.content.isEmpty())
                        return false;
                }
            }
        }
        return true;
    }


    @Override
    public Iterator<Collection<String>> iterator() {
        throw new UnsupportedOperationException("no iterating allowed");
    }

    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public <T> T[] toArray( T[] a) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public boolean containsAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean addAll( Collection<? extends Collection<String>> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean removeAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean retainAll( Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public void clear() {
        // Drops all site lists under the write lock.
        mapLock.writeLock().lock();
        try {
            this.pages.clear();
        } finally {
            mapLock.writeLock().unlock();
        }
    }

    @Override
    public boolean add( Collection<String> e) {
        return offer(e);
    }

    @Override
    public boolean offer( Collection<String> e) {
        this.put(e);
        return true;
    }

    @Override
    public void put( Collection<String> e) {
        // Duplicate ids set the same bit, so they are stored once. An invalid id throws from
        // pagedIndex, and ids earlier in the same collection stay set.
        for (var s : e) {
            final int key = IdGenerator.getSiteID(s);
            Pair<ArrayList<Page>,Integer> pPair = this.getPageList( key );
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();
            Pair<Integer,Integer> indexes = pagedIndex( s );
            int pageIndex = indexes.getLeft();
            int contentIndex = indexes.getRight();
            if (numPages<=pageIndex) {
                synchronized (pageList) {
                    // The size is re-read under the list monitor because the snapshot can be stale
                    // when another thread appends pages at the same moment.
                    numPages = pageList.size();
                    while (numPages <= pageIndex) {
                        pageList.add( new Page() );
                        numPages = pageList.size();
                    }
                }
            }
            Page p = page(pageList, pageIndex);
            synchronized (p) {
                p.content.set(contentIndex);
            }
        }
        // wake up threads waiting in poll or take
        synchronized (this.waitGuard) {
            this.waitGuard.notifyAll();
        }
    }

    @Override
    public boolean offer(Collection<String> e, long timeout, TimeUnit unit) throws InterruptedException {
        // Storage is unbounded, so the timeout is not used.
        return this.offer( e );
    }

    @Override
    public Collection<String> take() throws InterruptedException {
        while (true) {
            Collection<String> out = this.poll();
            if (out!=null)
                return out;
            synchronized (this.waitGuard) {
                // The emptiness check runs while holding waitGuard, and put notifies under the
                // same guard after setting its bits, so a put that comes after this check cannot
                // notify before wait starts.
                if (this.isEmpty())
                    this.waitGuard.wait();
            }
        }
    }

    @Override
    public Collection<String> poll(long timeout, TimeUnit unit) throws InterruptedException {
        // With a timeout of zero, stoptime equals now, so there is one poll attempt, no wait, and
        // the loop exits with null.
        long now = System.currentTimeMillis();
        final long stoptime = now+unit.toMillis(timeout);
        do {
            now = System.currentTimeMillis();
            Collection<String> out = this.poll();
            if (out != null)
                return out;
            synchronized (this.waitGuard) {
                if (now<stoptime && this.isEmpty())
                    this.waitGuard.wait(stoptime-now);
            }
            now = System.currentTimeMillis();
        } while (now<stoptime);
        return null;
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove( Object o) {
        // Dispatches a collection to the bulk overload and a string to the single-id overload; any
        // other argument gives false.
        if (o instanceof Collection col)
            return this.remove( col );
        else if (o instanceof String s)
            return this.remove( s );
        return false;
    }

    public boolean remove( String id ) {
        final int key = IdGenerator.getSiteID(id);
        Pair<ArrayList<Page>,Integer> pPair = this.getPageList( key );
        int numPages = pPair.getRight();
        ArrayList<Page> pageList = pPair.getLeft();
        Pair<Integer,Integer> indexes = pagedIndex( id );
        int pageIndex = indexes.getLeft();
        int contentIndex = indexes.getRight();
        // The page holding this id was never allocated, so the id cannot be present.
        if (numPages<=pageIndex) {
            return false;
        }
        Page p = page(pageList, pageIndex);
        synchronized (p) {
            // Returns true only if the bit was set, so removing an id that is absent reports
            // false.
            if (p.content.get( contentIndex )) {
                p.content.clear( contentIndex );
                return true;
            }
        }
        return false;
    }

    /**
     * True if at least one id was removed; elements that are not strings are skipped.
     */
    public boolean remove( Collection<?> ids ) {
        boolean out = false;
        for ( Object x : ids) {
            if (x instanceof String s) {
                out |= remove( s );
            }
        }
        return out;
    }

    @Override
    public boolean contains( Object o) {
        if (o instanceof Collection col)
            return this.contains( col );
        else if (o instanceof String s)
            return this.contains( s );
        return false;
    }

    public boolean contains( String id ) {
        final int key = IdGenerator.getSiteID(id);
        Pair<ArrayList<Page>,Integer> pPair = this.getPageList( key );
        int numPages = pPair.getRight();
        ArrayList<Page> pageList = pPair.getLeft();
        Pair<Integer,Integer> indexes = pagedIndex( id );
        int pageIndex = indexes.getLeft();
        int contentIndex = indexes.getRight();
        if (numPages<=pageIndex)
            return false;
        Page p = page(pageList, pageIndex);
        synchronized (p) {
            return p.content.get( contentIndex );
        }
    }

    /**
     * True only if every string element is set; an empty collection gives true.
     */
    public boolean contains( Collection<?> ids ) {
        for ( Object x : ids) {
            if (x instanceof String s && !this.contains( s ))
                return  false;
        }
        return true;
    }

    @Override
    public int drainTo( Collection<? super Collection<String>> c) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public int drainTo( Collection<? super Collection<String>> c, int maxElements) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

}
