/*
 * Supplies a float per document to function queries, measuring from a start point read from the
 * week, day and hour sources to the fixed indexes given at construction. getValues fetches the
 * four sources' FunctionValues for one segment and returns a FloatDocValues that combines them per
 * document, so the sources are only read through that returned object. The zero-replacement and
 * inversion settings are applied inside floatVal after the sum is built.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.FloatDocValues;

/**
 * Custom {@link ValueSource} Function that determines the duration between a start point, given as week, day and hour
 * index values, and "*now*", plus an optional completed duration. A week counts as five days. The default value
 * ({@link #NO_DEFAULT_VALUE}, {@link #MAX_DEFAULT_VALUE} or {@link #MIN_DEFAULT_VALUE}) indicates how a zero duration
 * is evaluated in the sort order.
 */
public class DurationFloatFunction extends ValueSource {

  /**
   * Codes for _defaultValue; any value other than NO_DEFAULT_VALUE and MAX_DEFAULT_VALUE behaves
   * like MIN_DEFAULT_VALUE.
   */
  public static int NO_DEFAULT_VALUE = 0;
  public static int MAX_DEFAULT_VALUE = 1;
  public static int MIN_DEFAULT_VALUE = 2;

  protected final ValueSource _weekIndexSource;
  protected final ValueSource _dayIndexSource;
  protected final ValueSource _hourIndexSource;
  protected final ValueSource _completedDurationSource;
  protected final int _weekIndexNow, _dayIndexNow;
  protected final float _hourIndexNow;
  protected final int _defaultValue;
  protected final boolean _invertedDuration;
  private final Object hashCodeObject = new Object();


  public DurationFloatFunction(ValueSource weekIndexSource, ValueSource dayIndexSource, ValueSource hourIndexSource, ValueSource completedDurationSource, int weekIndexNow, int dayIndexNow, float hourIndexNow, int defValue, boolean isInvertedDuration) {
    _weekIndexSource = weekIndexSource;
    _dayIndexSource = dayIndexSource;
    _hourIndexSource = hourIndexSource;
    _completedDurationSource = completedDurationSource;
    _weekIndexNow = weekIndexNow;
    _dayIndexNow = dayIndexNow;
    _hourIndexNow = hourIndexNow;
    _defaultValue = defValue;
    _invertedDuration = isInvertedDuration;
  }

  @Override
  public FunctionValues getValues(@SuppressWarnings("rawtypes") Map context, LeafReaderContext readerContext) throws IOException {
    final FunctionValues weekIndex = _weekIndexSource.getValues(context, readerContext);
    final FunctionValues dayIndex = _dayIndexSource.getValues(context, readerContext);
    final FunctionValues hourIndex = _hourIndexSource.getValues(context, readerContext);
    final FunctionValues completedDuration = _completedDurationSource.getValues(context, readerContext);

    return new FloatDocValues(this) {
      @Override
      public float floatVal(int doc) {
        float duration = 0;
        if (weekIndex.exists(doc)){
          // Day and hour values are read only when the week index exists; with now at week 3, day
          // 1, hour 4 and a start at week 2, day 3, hour 1, this adds 1 + 4 + (-2) + 3 = 6.
          duration += _weekIndexNow - weekIndex.floatVal(doc) + (_weekIndexNow - weekIndex.floatVal(doc))*4 + (_dayIndexNow - dayIndex.floatVal(doc)) + (_hourIndexNow - hourIndex.floatVal(doc));
        }
        if (completedDuration.exists(doc)){
          duration+=completedDuration.floatVal(doc);
        }
        // Documents with no start and no completed duration reach this point with 0 and are
        // replaced too, as is a computed sum that comes out exactly 0.
        if (duration == 0 && _defaultValue != NO_DEFAULT_VALUE) {
          if (_defaultValue == MAX_DEFAULT_VALUE) {
            duration = Float.POSITIVE_INFINITY;
          }else {
            duration = Float.NEGATIVE_INFINITY;
          }
        }
        // Negation runs after the default replacement, so MAX_DEFAULT_VALUE with inversion yields
        // negative infinity.
        if (_invertedDuration){
          return duration * -1;
        }
        return duration;
      }

      @Override
      public boolean exists(int doc)
      {
        // Only the week index and completed duration decide existence; missing day or hour values
        // are not checked.
        return weekIndex.exists(doc) || completedDuration.exists(doc);
      }

      @Override
      public String toString(int doc) {
        return "( weekIndex" + " " + "*NOW* (" + _weekIndexNow + ") - " + weekIndex.floatVal(doc)
               + ") * 5 ( "
               + "dayIndex" + " " + "*NOW* (" + _dayIndexNow + ") - " + dayIndex.floatVal(doc) + " ) ( "
               + "hourIndex" + " " + "*NOW* (" + _hourIndexNow + ") - " + hourIndex.floatVal(doc) + ")";
      }
    };

  }

  @Override
  public boolean equals(Object o) {
    // Equality is by identity, so two functions built from identical arguments never compare
    // equal; hashCode uses a per-instance object to stay consistent with that.
    return this == o;
  }

  @Override
  public int hashCode() {
    return this.hashCodeObject.hashCode();
  }

  @Override
  public String description() {
    return "Duration between the start date and *now*";
  }

}
