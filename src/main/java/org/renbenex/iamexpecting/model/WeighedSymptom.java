/*
 * Holds one ranked symptom: its id, its display name, the number of days the user logged it in the
 * week, and the population percent used to break ties.
 */
package org.renbenex.iamexpecting.model;

public class WeighedSymptom {
    public String symptomId = null;
    public String symptomName = null;
    /**
     * Days counted from the user's records; 0 for symptoms appended from weekly stats.
     */
    public int userOccurences = 0;
    public double globalPercent = 0L;

    public WeighedSymptom() {
    }
    
    public WeighedSymptom(String symptomId, int userOccurences, double globalPercent) {
        this.symptomId = symptomId;
        this.userOccurences = userOccurences;
        this.globalPercent = globalPercent;
    }

    public WeighedSymptom(String symptomId, String symptomName, int userOccurences,
            double globalPercent) {
        super();
        this.symptomId = symptomId;
        this.symptomName = symptomName;
        this.userOccurences = userOccurences;
        this.globalPercent = globalPercent;
    }
}
