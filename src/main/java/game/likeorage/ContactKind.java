package game.likeorage;

/**
 * The only kind; Constraint.setup stores it on each constraint.
 */
enum ContactKind {
    CONTACT
}
