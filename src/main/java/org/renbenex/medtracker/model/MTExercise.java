/*
 * An exercise entry that holds the chosen type, distance and speed, along with the tables used to
 * pick a calorie coefficient. getCalorieCoefficient tries a named type match first, then a speed
 * range, and finally the normal coefficient.
 */
package org.renbenex.medtracker.model;

import java.util.ArrayList;

public class MTExercise {

    public static enum MTEnumExerciseType {
        GENERICEXERCISE, NORMALEXERCISE
    }

    public long clientId;
    public long headerTypeId;
    public String exerciseJSON;
    public ArrayList<MTExerciseType> exerciseTypes;
    public double normalCalorieCoefficient;
    public ArrayList<MTCalorieCoefficientRange> ccRanges;
    public int calorieCoefficientType;
    public String fieldId;
    public String fieldName;
    public String exerciseType;
    public String description;
    public boolean hasDistance;
    public double distance;
    public double speed;
    public double maxSpeed;
    public double maxDistance;

    public double getCalorieCoefficient() {
        if (this.exerciseTypes != null && this.exerciseTypes.size() > 0
                && this.exerciseType != null) {
            for (MTExerciseType eType : this.exerciseTypes) {
                // The name match ignores case, and the first match wins even if its coefficient is
                // 0.
                if (this.exerciseType.equalsIgnoreCase(eType.name)) {
                    return eType.calorieCoefficient;
                }
            }
        }
        // no matching exercise type: fall back to speed ranges
        if (this.ccRanges != null && this.ccRanges.size() > 0 && this.hasDistance) {
            for (MTCalorieCoefficientRange ccr : this.ccRanges) {
                // Bounds are inclusive, and ranges with a coefficient of 0 or less are skipped.
                // For example, speed 3.0 with ranges [0,3] and [3,6] matches the first one listed.
                if (this.speed >= ccr.minSpeed && this.speed <= ccr.maxSpeed
                        && ccr.calorieCoefficient > 0) {
                    return ccr.calorieCoefficient;
                }
            }
        }
        // Reached when no type name matches and either no range applies or hasDistance is false.
        return this.normalCalorieCoefficient;
    }

}
