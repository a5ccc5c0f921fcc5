/*
 * Lets Butter Knife bind a StudyPlanLeftFragment: bind passes target, finder and source to a new
 * StudyPlanLeftFragment_ViewBinding and returns it as the Unbinder.
 */
package cn.com.brirerel.mooc.studyplan.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StudyPlanLeftFragment_ViewBinder implements ViewBinder<StudyPlanLeftFragment> {
  @Override
  public Unbinder bind(Finder finder, StudyPlanLeftFragment target, Object source) {
    return new StudyPlanLeftFragment_ViewBinding<>(target, finder, source);
  }
}
