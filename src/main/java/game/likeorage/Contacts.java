package game.likeorage;

/**
 * The level controller and world are kept in static fields. The latest constructor call sets them,
 * and collideAll reads them, so one must be constructed first.
 */
public final class Contacts {

    static LevelController levelController;
    static World world;

    /** Stores the level controller and world used by {@link #collideAll()}.
     *
     * @param levelController   level controller instance
     * @param world             world instance
     */
    Contacts(LevelController levelController, World world) {
        Contacts.levelController = levelController;
        Contacts.world = world;
    }

    /**
     * Runs the level controller's collision pass and hands every hit body to the world.
     * @return the result of the collision pass.
     */
    public static boolean collideAll() {
        World.clearCounters();
        boolean hasHits = levelController.collideBodies();

        // Only the first getHitCount() pool entries belong to this pass; each one is reported to
        // the controller before it is added to the world.
        for (int i = 0; i < LevelController.getHitCount(); i++) {
            Constraint body = LevelController.getContactPool()[i];
            levelController.onImpact(body.computeDirectionalVelocity(), body.getFirstBody());
            World.addConstraint(body);
        }

        return hasHits;
    }
}
