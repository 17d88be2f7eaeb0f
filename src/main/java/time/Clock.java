/*
 * Interface for reading the current time in milliseconds; SystemClock delegates to
 * System.currentTimeMillis.
 */
package time;

public interface Clock {
  long currentTimeMillis();

  class SystemClock implements Clock{


    @Override
    public long currentTimeMillis() {
      return  System.currentTimeMillis();
    }
  }
}
