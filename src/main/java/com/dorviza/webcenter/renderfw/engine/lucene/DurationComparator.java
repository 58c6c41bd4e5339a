/*
 * Sorts search hits by a duration computed per document from four numeric doc values: a start
 * point stored as week, day and hour indexes under field+"_weekIndex", "_dayIndex" and
 * "_hourIndex", plus a completed duration stored under the field itself. Lucene calls
 * doSetNextReader for each segment before any per-document method, so getValue reads from the
 * current segment's values. copy stores computed durations into slots, setBottom and setTopValue
 * cache the boundary values, and the three compare methods compare those doubles with
 * Double.compare.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.search.SimpleFieldComparator;
import org.apache.lucene.util.Bits;

public class DurationComparator extends SimpleFieldComparator<Double> {
    private static final Logger log = LogMgr.getLogger(DurationComparator.class);

    /**
     * Duration used when a document has neither a week index nor a completed duration; getValue
     * unboxes it, so it must be non-null whenever such documents are sorted.
     */
    protected final Double missingValue;


    protected final String field;

    protected Bits docsWithFieldWeekIndex, docsWithFieldFullDuration;
    protected NumericDocValues currentReaderValuesWeekIndex, currentReaderValuesDayIndex, currentReaderValuesHours, currentReaderValuesFullDuration;

    /**
     * One computed duration per hit slot; numHits sets its size, so slots range from 0 to
     * numHits-1.
     */
    private final double[] values;
    private double bottom;
    private double topValue;

    protected final boolean _invertedDuration;
    protected final int _weekIndexNow, _dayIndexNow;
    protected final float _hourIndexNow;


    public DurationComparator(int numHits, String field, Double missingValue, int weekIndexNow, int dayIndexNow, float hourIndexNow, boolean isInvertedDuration) {
        this.field = field;
        this.missingValue = missingValue;
        values = new double[numHits];
        _weekIndexNow = weekIndexNow;
        _dayIndexNow = dayIndexNow;
        _hourIndexNow = hourIndexNow;
        _invertedDuration = isInvertedDuration;
    }

    @Override
    protected void doSetNextReader(LeafReaderContext context) throws IOException {
        currentReaderValuesWeekIndex = getNumericDocValues(context, field + "_weekIndex");
        currentReaderValuesDayIndex = getNumericDocValues(context, field + "_dayIndex");
        currentReaderValuesHours = getNumericDocValues(context, field + "_hourIndex");
        currentReaderValuesFullDuration = getNumericDocValues(context, field);


        // A stored 0 is ambiguous, so these bit sets let getValue tell a real zero from an absent
        // value.
        docsWithFieldWeekIndex = DocValues.getDocsWithField(context.reader(), field+"_weekIndex");
        docsWithFieldFullDuration = DocValues.getDocsWithField(context.reader(), field);
    }

    protected NumericDocValues getNumericDocValues(LeafReaderContext context, String field) throws IOException {
        return DocValues.getNumeric(context.reader(), field);
    }

    @Override
    public int compare(int slot1, int slot2) {
        return Double.compare(values[slot1], values[slot2]);
    }

    public double getValue(int doc) {
        long weekIndexValue = currentReaderValuesWeekIndex.get(doc);
        long dayIndexValue = currentReaderValuesDayIndex.get(doc);
        // Hours and the completed duration are stored as raw double bits and must be decoded; the
        // week and day indexes are read as plain longs.
        double hoursValue = Double.longBitsToDouble(currentReaderValuesHours.get(doc));
        double fullDurationValue = Double.longBitsToDouble(currentReaderValuesFullDuration.get(doc));


        // A value counts as absent only when it reads 0 and the bit set says the document has no
        // value for that field.
        boolean weekIndexNotExists = (weekIndexValue == 0 && !docsWithFieldWeekIndex.get(doc));
        boolean fullDurationNotExists = (fullDurationValue == 0  && !docsWithFieldFullDuration.get(doc));
        double durationValue;
        if (!weekIndexNotExists || !fullDurationNotExists)
        {
            double duration = 0;
            // Worked example: now is week 10, day 2, hour 5.5 and the document holds week 8, day
            // 4, hour 3.0, giving 2 + 8 + (-2) + 2.5 = 10.5, to which any completed duration is
            // added.
            if (!weekIndexNotExists){
                // one week counts as five days
                duration += (_weekIndexNow - weekIndexValue) + (_weekIndexNow - weekIndexValue)*4 + (_dayIndexNow - dayIndexValue) + (_hourIndexNow - hoursValue);
            }
            if ( ! fullDurationNotExists) {
                duration += fullDurationValue;
            }
            durationValue = duration;
        } else {
            durationValue = missingValue;
        }
        // Negating reverses the sort order, and it applies to missingValue as well.
        if (_invertedDuration) {
            return durationValue * -1;
        }

        return durationValue;
    }

    @Override
    public int compareBottom(int doc) {
        double durationValue = getValue(doc);
        // Positive when the bottom value is greater than this document's duration.
        return Double.compare(bottom, durationValue);
    }

    public void copy(int slot, int doc) {
        double durationValue = getValue(doc);
        values[slot] = durationValue;
    }

    @Override
    public void setBottom(int bottom) {
        this.bottom = values[bottom];
    }

    @Override
    public void setTopValue(Double value) {
        this.topValue = value;
    }

    @Override
    public Double value(int slot) {
        return values[slot];
    }

    @Override
    public int compareTop(int doc) {
        double docValue = getValue(doc);
        return Double.compare(topValue, docValue);
    }
}
