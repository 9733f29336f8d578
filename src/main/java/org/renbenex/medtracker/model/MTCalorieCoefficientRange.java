/*
 * A speed band, inclusive at both ends, with the calorie coefficient that MTExercise uses for it.
 */
package org.renbenex.medtracker.model;

public class MTCalorieCoefficientRange {
    public double maxSpeed;
    public double minSpeed;
    public double calorieCoefficient;
}
