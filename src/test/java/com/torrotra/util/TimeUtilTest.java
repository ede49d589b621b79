/*
 * Checks that `TimeUtil` formats epoch milliseconds as UTC text at several precisions and that its
 * start of today is UTC midnight.
 */
package com.torrotra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

  @Test
  void timestampsFormatInUtc() {
    long ts = 1700000000123L;
    assertEquals("1970-01-01T00:00:00.000Z", TimeUtil.genDateTimeMillisecondString(0));
    assertEquals("2023-11-14T22:13:20.123Z", TimeUtil.genDateTimeMillisecondString(ts));
    // The file-name form swaps the colons for h, m and s and drops the milliseconds.
    assertEquals("1970-01-01T00h00m00s", TimeUtil.genDateTimeStringAsFileName(0));
    // The same instant is cut to seconds, day and day-hour, all in UTC.
    assertEquals("2023-11-14T22:13:20", TimeUtil.genDateTimeString(ts));
    assertEquals("2023-11-14", TimeUtil.genDateString(ts));
    assertEquals("2023-11-14-22", TimeUtil.genDateHourString(ts));
  }

  @Test
  void todayStartsAtUtcMidnight() {
    // The day can roll over between calls, so the result may equal the midnight read either before
    // or after it.
    long before = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    long start = TimeUtil.getTodayStartTime();
    long after = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    assertTrue(start == before || start == after);
  }
}
