/*
 * Collects a teacher's full profile: the base info plus lists of education titles, certificates,
 * work experiences and project experiences. Each list stays null until its first add creates it,
 * so readers must allow for null. The update methods replace the first entry whose id matches
 * case-insensitively by removing it and calling the matching add. The remove methods drop that
 * entry alone. Work and project lists are re-sorted after every add through their compareTo,
 * larger beginTime first, while education and certificate lists keep insertion order.
 */
package cn.com.brirerel.mooc.teacher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeacherDetail implements Serializable {
    public TeacherBaseInfo baseInfo;
    public List<AcademicTitle> educations;
    public List<CertificateTitle> certificates;
    public List<WorkExperience> workExperiences;
    public List<ProjectExperience> projectExperiences;

    public TeacherDetail() {

    }

    /**
     * Appends without checking for an entry with the same id; use updateEducation to avoid
     * duplicates.
     */
    public void addEducation(AcademicTitle educationTitle) {
        if (educations == null) {
            educations = new ArrayList<>();
        }
        educations.add(educationTitle);
    }

    public void addCertificate(CertificateTitle certificateTitle) {
        if (certificates == null) {
            certificates = new ArrayList<>();
        }
        certificates.add(certificateTitle);
    }

    public void addProjectExperience(ProjectExperience projectExperience) {
        if (projectExperiences == null) {
            projectExperiences = new ArrayList<>();
        }
        projectExperiences.add(projectExperience);
        // Sorting on every add keeps the list ordered by ProjectExperience.compareTo: larger
        // numeric beginTime first, unparsable ones last. Collections.sort is stable, so entries
        // with the same begin time keep the order they were added in.
        Collections.sort(projectExperiences);
    }

    public void addWorkExperience(WorkExperience workExperience) {
        if (workExperiences == null) {
            workExperiences = new ArrayList<>();
        }
        workExperiences.add(workExperience);
        // Same ordering rule as for project experiences, here through WorkExperience.compareTo.
        Collections.sort(workExperiences);
    }

    /**
     * For example, updating with id "ab12" replaces an existing "AB12"; the new entry is appended,
     * so it moves to the end of the list. A null id on the argument matches nothing, since
     * equalsIgnoreCase(null) is false, and the entry is simply added.
     */
    public void updateEducation(AcademicTitle educationTitle) {
        if (educations != null) {
            AcademicTitle educationTitleExt = null;
            for (AcademicTitle et : educations) {
                if (et.id.equalsIgnoreCase(educationTitle.id)) {
                    educationTitleExt = et;
                    break;
                }
            }
            if (educationTitleExt != null) {
                educations.remove(educationTitleExt);
            }
            // Both branches add; the else branch exists because addEducation creates the list when
            // it is still null.
            addEducation(educationTitle);
        } else {
            addEducation(educationTitle);
        }
    }

    public void updateCertificate(CertificateTitle certificateTitle) {
        if (certificates != null) {
            CertificateTitle certificateTitleExt = null;
            for (CertificateTitle ct : certificates) {
                if (ct.id.equalsIgnoreCase(certificateTitle.id)) {
                    certificateTitleExt = ct;
                    break;
                }
            }
            if (certificateTitleExt != null) {
                certificates.remove(certificateTitleExt);
            }
            addCertificate(certificateTitle);
        } else {
            addCertificate(certificateTitle);
        }
    }

    public void updateProjectExperience(ProjectExperience projectExperience) {
        if (projectExperiences != null) {
            ProjectExperience projectExperienceExt = null;
            for (ProjectExperience ct : projectExperiences) {
                // Only the first match is taken; if the list already held two entries with this
                // id, the second one survives alongside the new one.
                if (ct.projectId.equalsIgnoreCase(projectExperience.projectId)) {
                    projectExperienceExt = ct;
                    break;
                }
            }
            if (projectExperienceExt != null) {
                projectExperiences.remove(projectExperienceExt);
            }
            // The replacement goes through addProjectExperience, so it lands in its sorted
            // position rather than in the old entry's place.
            addProjectExperience(projectExperience);
        } else {
            addProjectExperience(projectExperience);
        }
    }

    public void updateWorkExperience(WorkExperience workExperience) {
        if (workExperiences != null) {
            WorkExperience workExperienceExt = null;
            for (WorkExperience ct : workExperiences) {
                if (ct.workExperienceId.equalsIgnoreCase(workExperience.workExperienceId)) {
                    workExperienceExt = ct;
                    break;
                }
            }
            if (workExperienceExt != null) {
                workExperiences.remove(workExperienceExt);
            }
            // As with projects, the new entry is placed by the sort, so a changed beginTime moves
            // it.
            addWorkExperience(workExperience);
        } else {
            addWorkExperience(workExperience);
        }
    }

    /**
     * Does nothing when the list is null or no id matches.
     */
    public void removeEducation(AcademicTitle educationTitle) {
        if (educations != null) {
            AcademicTitle educationTitleExt = null;
            for (AcademicTitle et : educations) {
                if (et.id.equalsIgnoreCase(educationTitle.id)) {
                    educationTitleExt = et;
                    break;
                }
            }
            if (educationTitleExt != null) {
                educations.remove(educationTitleExt);
            }
        }
    }

    public void removeCertificate(CertificateTitle certificateTitle) {
        if (certificates != null) {
            CertificateTitle certificateTitleExt = null;
            for (CertificateTitle ct : certificates) {
                if (ct.id.equalsIgnoreCase(certificateTitle.id)) {
                    certificateTitleExt = ct;
                    break;
                }
            }
            if (certificateTitleExt != null) {
                certificates.remove(certificateTitleExt);
            }
        }
    }

    /**
     * Matches on projectId; removing an entry leaves the rest in sorted order, so no re-sort is
     * needed.
     */
    public void removeProjectExperience(ProjectExperience projectExperience) {
        if (projectExperiences != null) {
            ProjectExperience projectExperienceExt = null;
            for (ProjectExperience ct : projectExperiences) {
                if (ct.projectId.equalsIgnoreCase(projectExperience.projectId)) {
                    projectExperienceExt = ct;
                    break;
                }
            }
            if (projectExperienceExt != null) {
                projectExperiences.remove(projectExperienceExt);
            }
        }
    }

    /**
     * Matches on workExperienceId; removal leaves the remaining entries sorted.
     */
    public void removeWorkExperience(WorkExperience workExperience) {
        if (workExperiences != null) {
            WorkExperience workExperienceExt = null;
            for (WorkExperience ct : workExperiences) {
                if (ct.workExperienceId.equalsIgnoreCase(workExperience.workExperienceId)) {
                    workExperienceExt = ct;
                    break;
                }
            }
            if (workExperienceExt != null) {
                workExperiences.remove(workExperienceExt);
            }
        }
    }
}
