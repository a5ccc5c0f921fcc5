/*
 * Lets Butter Knife bind a StudyPlanListActivity: bind builds a StudyPlanListActivity_ViewBinding
 * from target, finder and source and returns it as the Unbinder.
 */
package cn.com.brirerel.mooc.studyplan;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StudyPlanListActivity_ViewBinder implements ViewBinder<StudyPlanListActivity> {
  @Override
  public Unbinder bind(Finder finder, StudyPlanListActivity target, Object source) {
    return new StudyPlanListActivity_ViewBinding<>(target, finder, source);
  }
}
