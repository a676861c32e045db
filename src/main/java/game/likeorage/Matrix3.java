/*
 * Stores a 3×3 double matrix as values[row][column] and offers scaling, matrix-vector products, an
 * inverse by adjugate, element access and copying. scaleInto and transform write into a
 * caller-supplied result so that a loop can reuse one object. invert allocates new matrices and
 * leaves this one unchanged. GameEngine uses scaleInto and transform to turn torque into an
 * angular change.
 */
package game.likeorage;

public class Matrix3 {

   /**
    * Row-major. A matrix from the no-argument constructor starts as all zeros.
    */
   private double[][] values=new double[3][3];
   
   public Matrix3(){
      this.set(0,0,0,0,0,0,0,0,0);
   }
   
   Matrix3(double m00, double m01, double m02, double m10, double m11, double m12,
         double m20, double m21, double m22){
      this.set(m00, m01, m02, m10, m11, m12, m20, m21, m22);
   } 
      
   
   /**
    * All nine products are evaluated before set runs, so result may be mat itself.
    */
   static Matrix3 scaleInto(double factor, Matrix3 mat, Matrix3 result){
      result.set(mat.values[0][0]*factor, mat.values[0][1]*factor, mat.values[0][2]*factor, 
              mat.values[1][0]*factor, mat.values[1][1]*factor, mat.values[1][2]*factor, 
              mat.values[2][0]*factor, mat.values[2][1]*factor, mat.values[2][2]*factor);
      return result;
   }

   
   /**
    * Transforms another vector3 by multiplying the vector by the
    * target matrix.
    * 
    * @param m A matrix
    * @param v A vector to transform
    * @param result A vector to receive the transformed result
    * @return The transformed result vector
    */
   static Vector3 transform(Matrix3 m, Vector3 v, Vector3 result) {
      // Each row is dotted with (x, y, z). Every argument is computed before set runs, so result
      // may be v itself.
      result.set(
            m.values[0][0] * v.getX() + m.values[0][1] * v.getY() + m.values[0][2] * v.getZ(),
            m.values[1][0] * v.getX() + m.values[1][1] * v.getY() + m.values[1][2] * v.getZ(),
            m.values[2][0] * v.getX() + m.values[2][1] * v.getY() + m.values[2][2] * v.getZ());
      return result;
   }
   
   /**
    * Fetches the value at the given row and column index.
    * 
    * @param r A row number
    * @param c A column number
    * @return The double value at that row and column
    */
   final double get(int r, int c){
      // The assert runs only with assertions enabled. Otherwise any index outside 0 to 2 throws
      // ArrayIndexOutOfBoundsException from the array.
      assert r>=0 && r<3 && c>=0 && c<3;
      return this.values[r][c];
   }
   
   final Matrix3 invert(){
      double det;
      Matrix3 adj;
      Matrix3 coF;
      // Determinant by cofactor expansion along the first row.
      det = values[0][0] * (values[1][1] * values[2][2] - values[2][1] * values[1][2])
            - values[0][1] * (values[1][0] * values[2][2] - values[2][0] * values[1][2])
            + values[0][2] * (values[1][0] * values[2][1] - values[2][0] * values[1][1]);
      // With assertions off, a zero determinant makes invDeterminant infinite and the returned
      // entries infinite or NaN.
      assert det!=0;
      double invDeterminant = 1.0 / det;
      coF=new Matrix3();
      coF.set((values[1][1] * values[2][2] - values[2][1] * values[1][2]),
            -(values[1][0] * values[2][2] - values[2][0] * values[1][2]),
            (values[1][0] * values[2][1] - values[2][0] * values[1][1]),
            -(values[0][1] * values[2][2] - values[2][1] * values[0][2]),
            (values[0][0] * values[2][2] - values[2][0] * values[0][2]),
            -(values[0][0] * values[2][1] - values[2][0] * values[0][1]),
            (values[0][1] * values[1][2] - values[0][2] * values[1][1]),
            -(values[0][0] * values[1][2] - values[1][0] * values[0][2]),
            (values[0][0] * values[1][1] - values[0][1] * values[1][0]));
      // The adjugate is the transpose of the cofactor matrix, and dividing it by the determinant
      // gives the inverse. For diag(2, 4, 5): det 40, cofactors diag(20, 10, 8), inverse diag(0.5,
      // 0.25, 0.2).
      adj=new Matrix3(coF.values[0][0], coF.values[1][0], coF.values[2][0],
                    coF.values[0][1], coF.values[1][1], coF.values[2][1],
                    coF.values[0][2], coF.values[1][2], coF.values[2][2]);
      return new Matrix3(adj.values[0][0] * invDeterminant, adj.values[0][1] * invDeterminant,
                    adj.values[0][2] * invDeterminant, adj.values[1][0] * invDeterminant,
                    adj.values[1][1] * invDeterminant, adj.values[1][2] * invDeterminant,
                    adj.values[2][0] * invDeterminant, adj.values[2][1] * invDeterminant,
                    adj.values[2][2] * invDeterminant);
   }

   final void set(double m00, double m01, double m02, double m10, double m11, double m12,
         double m20, double m21, double m22) {
      this.values[0][0]=m00;
      this.values[0][1]=m01;
      this.values[0][2]=m02;
      this.values[1][0]=m10;
      this.values[1][1]=m11;
      this.values[1][2]=m12;
      this.values[2][0]=m20;
      this.values[2][1]=m21;
      this.values[2][2]=m22;
   }

   /**
    * Copies the values of another matrix into this matrix.
    * 
    * @param mat A matrix
    */
   final void copyFrom(Matrix3 mat){
      // Copies element by element, so later changes to mat do not reach this matrix.
      for(int i=0;i<3;i++)
         for(int j=0;j<3;j++)
            this.values[i][j]=mat.values[i][j];
   }
   
   @Override
   public String toString(){
      // Object's default text, followed by the nine values in row order.
      return super.toString()+" "+values[0][0]+" "+values[0][1]+" "+values[0][2]+" "+
      values[1][0]+" "+values[1][1]+" "+values[1][2]+" "+values[2][0]+" "+values[2][1]+" "+values[2][2];
   }

}
