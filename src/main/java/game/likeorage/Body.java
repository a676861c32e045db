package game.likeorage;

public class Body {

    protected PhysicsBody bodyA;
    PhysicsBody bodyB;
    boolean active;
    int valueCount;
    ContactKind kind;
    double value;
    double[] values = new double[10];
    int index = 0;
    Vector3 vector = new Vector3();

    final PhysicsBody getBodyA() {
        return this.bodyA;
    }

    /**
     * The base hooks do nothing and getValue returns 0; subclasses may override them.
     */
    protected void setValues(int i, double[] values) {
    }

    protected void setMatrix(int i, double[][] matrix) {

    }

    /**
     * The first argument becomes bodyB and the second becomes bodyA. valueCount is set to 2, so
     * clearValues zeroes only the first two of the ten values.
     */
    protected final void init(PhysicsBody pBodyB, PhysicsBody pBodyA, ContactKind kind1) {
        this.bodyA = pBodyA;
        this.bodyB = pBodyB;
        this.active = true;
        this.valueCount = 2;
        this.kind = kind1;
    }

    protected final void clearValues() {
        for (int i = 0; i < this.valueCount; i++) {
            this.values[i] = 0.0;
        }
    }

    protected void readValues(int n, double[] values) {

    }

    protected double getValue() {
        return 0.0;
    }

    protected void writeValues(int n, double[] values) {
    }
}
