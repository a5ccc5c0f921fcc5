/*
 * Lets Butter Knife bind a StudyPlanActivity: bind passes target, finder and source to a new
 * StudyPlanActivity_ViewBinding, which it returns as the Unbinder.
 */
package cn.com.brirerel.mooc.studyplan;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StudyPlanActivity_ViewBinder implements ViewBinder<StudyPlanActivity> {
  @Override
  public Unbinder bind(Finder finder, StudyPlanActivity target, Object source) {
    return new StudyPlanActivity_ViewBinding<>(target, finder, source);
  }
}
