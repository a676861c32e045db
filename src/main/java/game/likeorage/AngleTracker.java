package game.likeorage;

/**
 * Holds roll, pitch and yaw in radians. Only roll can be set from outside; pitch and yaw can only
 * be reset to 0.
 */
public final class AngleTracker {
    /**
     * The total number of degrees in a full turn: 360.
     */
    private static float FULL_TURN_DEGREES = 360.0f;
    double roll = 0;
    double pitch = 0;
    double yaw = 0;

	/**
	 * Reduces the magnitude of the given angle, in radians, to at most a full
	 * turn (2&pi;), keeping its sign.
	 * 
	 * @param newAngle
	 *            A value, in radians.
	 * @return The reduced angle.
	 */
	private static double normalizeAngle(final double newAngle) {
		// Works on the magnitude so one loop serves both signs. For example, -7.0 becomes 7.0,
		// then 7.0 - 2π ≈ 0.717, then -0.717. Exactly 2π stays as is, since the loop uses >.
		double angle = newAngle;

		if (angle<0) // If less than 0, make positive
			angle *= -1;

		while (angle > 2 * Math.PI) // Subtract full turns until within one turn
			angle -= 2 * Math.PI;

		if (newAngle<0)
			angle = angle * -1; // Negative again if negative flipped earlier

        return angle;
    }	
	
    /** Resets the current pitch of the device to 0. */
    public final void resetPitch() {
    	pitch = normalizeAngle(0.0f);
    }

    /**
     * Sets the current roll, reduced to at most a full turn.
     *
     * @param rollRadians The roll angle, in radians.
     */
    public final void setRoll(final double rollRadians) {
		roll = normalizeAngle(rollRadians);
    }

    /**
     * Returns the current yaw of the device.
     *
     * @return The yaw, in radians.
     */
    public final double getYaw() {
    	return yaw;
    }

    /** Resets the current yaw of the device to 0. */
    public final void resetYaw() {
    	yaw = normalizeAngle(0.0f);
    };

    /**
     * Returns the current pitch of the device.
     *
     * @return The pitch, in radians.
     */
    public final double getPitch() {
    	return pitch;
    }

    /**
     * Returns the current roll of the device.
     *
     * @return The roll, in radians.
     */
    public final double getRoll() {
    	return roll;
    }
}
