package com.torrotra.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to register the Impl classes for environments.
 *
 * E.g:
 *
 * <pre>
 * &#064;EnvImpl(environments = {"prod", "dev"})
 * public class MyImpl {
 * }
 *
 * </pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface EnvImpl {
  /**
   * Returns the list of environments that the impl is for
   *
   */
  String[] environments();
}
