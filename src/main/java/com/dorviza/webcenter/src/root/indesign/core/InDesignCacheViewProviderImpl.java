/*
 * Turns InDesign Server page renders into cropped, scaled JPEG bytes, keeping each decoded
 * full-page image in a map shared by every instance. getView checks that map first. On a miss it
 * runs the VIEW script at resolution 300, waits for the script and then for the output file,
 * decodes the file and caches it, which may trigger eviction. A hit or a fresh render is then cut
 * to the requested viewport and scaled to the requested size. resetState removes only the entries
 * this instance created.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.indesign.InDesignDocument;
import com.dorviza.webcenter.indesign.InDesignServerErrorTag;
import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;
import com.dorviza.webcenter.src.root.indesign.core.scripts.InDesignServerScripts;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Implementation that provides and caches view in memory
 *
 */
public class InDesignCacheViewProviderImpl implements InDesignViewProvider {

    /**
     * Prefixes every cache key, so instances sharing the static map keep separate entries and
     * clear can find its own by prefix.
     */
    private final String uid = UUID.randomUUID().toString();

    /**
     * Static and shared across instances; lock only serializes eviction, while gets and puts go
     * straight to the concurrent map.
     */
    private static final ConcurrentHashMap<String, CacheEntry> cachedViewMap = new ConcurrentHashMap<>();
    private static final Object lock = new Object();

    @Override
    public byte[] getView(InDesignServerConnection connection, InDesignServerViewRequest viewRequest, InDesignServerMetric metric) {
        try {
            BufferedImage image = null;
            // look if the view is already cached
            try(InDesignServerMetric cacheMetric = metric.startSubMetric("VIEW_CACHE_LOOKUP")) {
                // A hit also refreshes the entry's lastAccessed time, which eviction uses to order
                // entries.
                image = getCachedImage(viewRequest);
            }

            if (image == null) {
                // ask InDesign for the view
                InDesignScriptArgsBuilder arguments = new InDesignScriptArgsBuilder()
                        .docId(connection.getServerDocId())
                        .pageNum(viewRequest.getPageNum())
                        .logFilePath(connection.getWorkspace().getLogFile().getCanonicalPath())
                        .outputFilePath(connection.getWorkspace().getViewDataFile().getCanonicalPath())
                        .resolution(300);

                // Any failure reported by the script surfaces from result.get() wrapped in an
                // ExecutionException, which the generic catch turns into VIEW_FAILED.
                Future<InDesignScriptResponse> result = connection.runScript(InDesignServerScripts.InDesignScript.VIEW, arguments, metric);
                // wait for results
                result.get();

                File file = connection.getWorkspace().getViewDataFile();
                try (InDesignServerMetric  getViewFileMetric = metric.startSubMetric("GET_VIEW_FILE")) {
                    // Blocks for up to 30 seconds until the output file exists, after the script
                    // has finished.
                    FileUtils.waitForFileToAppear(file, TimeUnit.SECONDS, 30L);
                }

                // get the image
                try (InDesignServerMetric  readViewFileMetric = metric.startSubMetric("READ_VIEW_FILE");
                     BufferedInputStream is = new BufferedInputStream(new FileInputStream(file)))
                {
                    image = ImageIO.read(is);
                    // The uncropped page is cached, so later requests for other viewports of the
                    // same page skip the server round trip.
                    addImageToCache(viewRequest, image);
                }
                catch (IOException e) {
                    throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, "Unable to find the returned view data file.", e);
                }
            }

            // crop image if requested
            try (InDesignServerMetric cropMetric = metric.startSubMetric("CROP_VIEW_FILE")) {
                // The request's page number is 1-based while getPage takes a 0-based index.
                InDesignDocument.InDesignDocumentPage page = connection.getInDesignDocument().getPage(viewRequest.getPageNum() - 1);
                return cropImage(page, viewRequest.getViewPort(), viewRequest.getSize(), image);
            }
        }
        catch (InterruptedException ex) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, ex);
        }
        catch (WebCenterRemoteException ex) {
            // Rethrown unchanged so it is not wrapped a second time by the catch below.
            throw ex;
        }
        catch (Exception ex) {
            throw new WebCenterRemoteException(InDesignServerErrorTag.VIEW_FAILED, ex);
        }
    }

    @Override
    public void resetState() {
        clear();
    }

    private BufferedImage getCachedImage(InDesignServerViewRequest request) {
        CacheEntry entry = cachedViewMap.get(CacheEntry.getKey(uid, request.getPageNum(), request.getLayers(), request.getChannels()));
        return (entry != null) ? entry.getImage() : null;
    }

    private void addImageToCache(InDesignServerViewRequest request, BufferedImage image) {
        CacheEntry newEntry = new CacheEntry(uid, request.getPageNum(), request.getLayers(), request.getChannels(), image);
        cachedViewMap.put(newEntry.getKey(), newEntry);

        evictEntries();
    }

    /**
     * Viewport values are in mm, with the top edge at index 1 and the bottom at index 3, measured
     * downward. Example: a 210×297 mm page at 2480×3508 px with viewport [10,20,110,70] gives x
     * 118, y 236, width 1181, height 591.
     */
    private byte[] cropImage(InDesignDocument.InDesignDocumentPage page, double[] viewport, int[] size, BufferedImage image) throws IOException {
        double pageWidth = page.getMmWidth();     // mm
        double pageHeight = page.getMmHeight();   // mm

        int imageWidth = image.getWidth();        // px
        int imageHeight = image.getHeight();      // px

        // convert viewport from mm to px dimensions
        // need top-left and bottom-right points
        double x1 = (imageWidth / pageWidth) * viewport[0];
        // Index 3 scales to the lower pixel edge and index 1 (y2) to the upper one, so height = y1
        // - y2.
        double y1 = (imageHeight / pageHeight) * viewport[3];
        double x2 = (imageWidth / pageWidth) * viewport[2];
        double y2 = (imageHeight / pageHeight) * viewport[1];

        // top left
        double tlx = x1;
        double tly = y2;

        // height of clipping region, width of clipping region
        double width = x2 - x1;
        double height = y1 - y2;

        // get subimage
        int intTlX = (int) Math.round(tlx);
        int intTlY = (int) Math.round(tly);
        int intWidth = (int) Math.round(width);
        int intHeight = (int) Math.round(height);

        // getSubimage throws a RasterFormatException if the rounded rectangle falls outside the
        // image.
        BufferedImage croppedImage = image.getSubimage(intTlX, intTlY, intWidth, intHeight);

        // Scales to exactly size[0]×size[1], so the aspect ratio changes when it differs from the
        // viewport's.
        Image scaledImage = croppedImage.getScaledInstance(size[0], size[1], Image.SCALE_SMOOTH);
        // An RGB target without alpha is used so the result can be written as JPEG.
        BufferedImage outputImage = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        outputImage.getGraphics().drawImage(scaledImage, 0, 0, null);
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream() ) {
            ImageIO.write(outputImage, "jpg", baos);
            baos.flush();
            return baos.toByteArray();
        }
    }

    private void clear() {
        // Keys are collected first and removed afterwards, touching only keys that start with this
        // instance's uid.
        List<String> myCacheKeys = cachedViewMap.keySet().stream().filter(k -> k.startsWith(uid)).collect(Collectors.toList());
        for (final String key : myCacheKeys) {
            cachedViewMap.remove(key);
        }
    }

    /**
     * Sums the estimated byte sizes of all entries, including those of other instances.
     */
    private static long totalWeight() {
        return cachedViewMap.values().stream().mapToLong(CacheEntry::getWeight).sum();
    }

    private static void evictEntries() {
        // check the heap usage ratio
        final long maxHeap = Runtime.getRuntime().maxMemory();
        long freeHeap = Runtime.getRuntime().freeMemory();
        long totalWeight = totalWeight();

        double freePercent = ((double) freeHeap / (double) maxHeap) * 100.0;
        double usedPercent = ((double) totalWeight / (double) maxHeap) * 100.0;

        // Evicts when free heap is under 15% of max heap or the cache weighs over 50% of it.
        // Example: with a 4096 MB max, a 2100 MB cache is 51.3% and triggers eviction.
        if (freePercent < 15 || usedPercent > 50) {
            synchronized (lock) {
                // Recomputed inside the lock because other threads may have added or evicted
                // entries since the first check.
                totalWeight = totalWeight();

                List<CacheEntry> entries = new ArrayList<>(cachedViewMap.values());
                // Least recently accessed entries come first, so they are removed first.
                entries.sort((o1, o2) -> Long.compare(o1.getLastAccessed(), o2.getLastAccessed()));

                long remainingWeight = totalWeight;
                for (CacheEntry entry : entries) {
                    double remainingPercent = ((double) remainingWeight / (double) maxHeap) * 100.0;
                    // Stops once the cache is at or below 15% of max heap (about 614 MB for a 4096
                    // MB heap) or a single entry is left, so the last entry always stays.
                    if (remainingPercent <= 15 || cachedViewMap.size() == 1)
                        break;

                    cachedViewMap.remove(entry.getKey());
                    remainingWeight -= entry.getWeight();
                }
            }
        }
    }

    private static class CacheEntry {
        private final BufferedImage image;
        private final String key;
        private final long weight;
        private long lastAccessed;

        private CacheEntry(String uid, int pageNum, Set<String> layers, Set<String> channels, BufferedImage image) {
            this.image = image;
            this.key = getKey(uid, pageNum, layers, channels);
            final DataBuffer dataBuffer = image.getRaster().getDataBuffer();
            // Weight in bytes is element count × bits per element / 8. Example: a byte buffer
            // holding 2480×3508×3 samples weighs 26,099,520 bytes.
            this.weight = (dataBuffer.getSize() * DataBuffer.getDataTypeSize(dataBuffer.getDataType())) / 8;
            this.lastAccessed = System.currentTimeMillis();
        }

        private BufferedImage getImage() {
            // Reading the image counts as an access and moves the entry later in eviction order.
            lastAccessed = System.currentTimeMillis();
            return image;
        }

        private String getKey() {
            return key;
        }

        private long getWeight() {
            return weight;
        }

        private long getLastAccessed() {
            return lastAccessed;
        }

        private static String getKey(String uid, int pageNum, Set<String> layers, Set<String> channels)
        {
            // Both sets are overwritten, so every key ends in "layers-null,channels-null" and
            // depends only on uid and page number.
            layers = null;
            channels = null;

            return uid + ",page-" + pageNum + ",layers-" + ((layers == null) ? "null" : layers.toString()) + ",channels-" + ((channels == null) ? "null" : channels.toString());
        }
    }

}
