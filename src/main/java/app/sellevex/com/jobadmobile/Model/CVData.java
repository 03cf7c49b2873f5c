/*
 * A plain mutable holder that groups one profile with two lists of CV entries, one for work
 * experiences and one for educations.
 */
package app.sellevex.com.jobadmobile.Model;

import java.util.ArrayList;

public class CVData {
    private Profile profile;

    private ArrayList<CV> workExperiences;

    private ArrayList<CV> educations;

    /**
     * The list references are kept as passed, so later changes through the caller's lists show up
     * here, and null lists stay null.
     */
    public CVData(Profile profile, ArrayList<CV> workExperiences, ArrayList<CV> educations) {
        this.profile = profile;
        this.workExperiences = workExperiences;
        this.educations = educations;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ArrayList<CV> getWorkExperiences() {
        return workExperiences;
    }

    public void setWorkExperiences(ArrayList<CV> workExperiences) {
        this.workExperiences = workExperiences;
    }

    public ArrayList<CV> getEducations() {
        return educations;
    }

    public void setEducations(ArrayList<CV> educations) {
        this.educations = educations;
    }

    @Override
    public String toString() {
        // Nested values are printed by their own toString, and a null field prints as null.
        return "CVData{" +
                "profile=" + profile +
                ", workExperiences=" + workExperiences +
                ", educations=" + educations +
                '}';
    }
}
