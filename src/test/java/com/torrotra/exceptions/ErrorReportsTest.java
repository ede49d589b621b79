package com.torrotra.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotra.constants.SymphonyErrorCode;
import com.torrotra.exceptions.service.InvalidRequestException;
import com.torrotra.infobarrier.exception.InfoBarrierCheckResult;
import com.torrotra.infobarrier.exception.InfoBoundariesViolation;
import com.torrotra.util.ErrorToken;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ErrorReportsTest {

  @Test
  void invalidRequestCarriesItsErrorTokens() {
    InvalidRequestException exception = new InvalidRequestException("name is missing", SymphonyErrorCode.MISSING_ARGUMENTS);
    assertEquals("name is missing", exception.getMessage());
    assertEquals(List.of(SymphonyErrorCode.MISSING_ARGUMENTS), exception.getErrorTokens());

    List<ErrorToken> tokens = Arrays.asList(SymphonyErrorCode.GENERIC, SymphonyErrorCode.DUPLICATE_STREAM_NAME);
    assertSame(tokens, new InvalidRequestException("bad", tokens).getErrorTokens());
    assertEquals(Collections.singletonList(null), new InvalidRequestException("bad").getErrorTokens());
    assertTrue(new InvalidRequestException("bad", (List<ErrorToken>) null).getErrorTokens().isEmpty());
  }

  @Test
  void infoBarrierViolationReportsItsResult() {
    InfoBoundariesViolation violation = new InfoBoundariesViolation("blocked", Set.of(1L, 2L));
    assertEquals(InfoBarrierCheckResult.BLOCK_BY_IB, violation.getResult());
    assertFalse(violation.getResult().passed());
    assertEquals(Set.of(1L, 2L), violation.getInternalIbBlockedUsers());
    assertTrue(InfoBarrierCheckResult.BLOCK_BY_BL.isBlockedByBL());
    assertTrue(InfoBarrierCheckResult.PASS.passed());
  }
}
