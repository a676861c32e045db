package game.likeorage;

/**
 * The only kind; Body.init stores it on each body.
 */
enum ContactKind {
    CONTACT
}
