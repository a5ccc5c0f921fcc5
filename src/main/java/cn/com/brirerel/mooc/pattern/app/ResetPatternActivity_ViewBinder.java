/*
 * Lets Butter Knife bind ResetPatternActivity: bind returns a new
 * ResetPatternActivity_ViewBinding, built from the target, finder and source, as the Unbinder.
 */
package cn.com.brirerel.mooc.pattern.app;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ResetPatternActivity_ViewBinder implements ViewBinder<ResetPatternActivity> {
  @Override
  public Unbinder bind(Finder finder, ResetPatternActivity target, Object source) {
    return new ResetPatternActivity_ViewBinding<>(target, finder, source);
  }
}
