/*
 * A named exercise type with its calorie coefficient, matched by MTExercise ignoring case.
 */
package org.renbenex.medtracker.model;

public class MTExerciseType {
    public String name;
    public double calorieCoefficient;
}
