/*
 * Lets Butter Knife bind a StudyPlanRightFragment: bind passes target, finder and source to a new
 * StudyPlanRightFragment_ViewBinding and returns it as the Unbinder.
 */
package cn.com.brirerel.mooc.studyplan.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StudyPlanRightFragment_ViewBinder implements ViewBinder<StudyPlanRightFragment> {
  @Override
  public Unbinder bind(Finder finder, StudyPlanRightFragment target, Object source) {
    return new StudyPlanRightFragment_ViewBinding<>(target, finder, source);
  }
}
