/*
 * Immutable value holding one reading of roll, pitch, heading, speed and altitude; all five are
 * set once in the constructor and read straight from the public final fields.
 */
package app.model;

/**
 * Attitude, speed and altitude as published to the attitude indicator.
 */
public final class AttitudeData {

    public final float roll;
    public final float pitch;
    public final float heading;
    public final float speed;
    public final float altitude;

    public AttitudeData(float roll, float pitch, float heading, float speed, float altitude) {
        this.roll = roll;
        this.pitch = pitch;
        this.heading = heading;
        this.speed = speed;
        this.altitude = altitude;
    }
}
