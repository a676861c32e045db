package game.likeorage;

public class Constraint {

    protected PhysicsBody firstBody;
    PhysicsBody secondBody;
    boolean active;
    int rowCount;
    ContactKind kind;
    double value;
    double[] lambdas = new double[10];
    int index = 0;
    Vector3 vector = new Vector3();

    final PhysicsBody getFirstBody() {
        return this.firstBody;
    }

    /**
     * The base hooks do nothing and computeDirectionalVelocity returns 0; subclasses may override them.
     */
    protected void fillLowerLimits(int i, double[] values) {
    }

    protected void fillJacobian(int i, double[][] matrix) {

    }

    /**
     * The first argument becomes secondBody and the second becomes firstBody. rowCount is set to 2, so
     * clearLambdas zeroes only the first two of the ten lambdas.
     */
    protected final void setup(PhysicsBody pBodyB, PhysicsBody pBodyA, ContactKind kind) {
        this.firstBody = pBodyA;
        this.secondBody = pBodyB;
        this.active = true;
        this.rowCount = 2;
        this.kind = kind;
    }

    protected final void clearLambdas() {
        for (int i = 0; i < this.rowCount; i++) {
            this.lambdas[i] = 0.0;
        }
    }

    protected void fillUpperLimits(int n, double[] values) {

    }

    protected double computeDirectionalVelocity() {
        return 0.0;
    }

    protected void fillBias(int n, double[] values) {
    }
}
