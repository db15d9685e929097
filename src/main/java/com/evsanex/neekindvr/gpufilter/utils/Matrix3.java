package com.evsanex.neekindvr.gpufilter.utils;

/**
 * A 3x3 matrix in row order (the layout of android.graphics.Matrix.getValues) with its inverse.
 */
public class Matrix3 {
    private final float[] data;

    public Matrix3(float[] values) {
        data = new float[9];
        System.arraycopy(values, 0, data, 0, 9);
    }

    /**
     * The inverse from the adjugate over the determinant; a singular matrix gives the identity.
     */
    public Matrix3 inverseMatrix() {
        float[] m = data;
        float a = m[4] * m[8] - m[5] * m[7];
        float b = m[5] * m[6] - m[3] * m[8];
        float c = m[3] * m[7] - m[4] * m[6];
        float det = m[0] * a + m[1] * b + m[2] * c;
        if (det == 0) {
            return new Matrix3(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        }
        float[] r = new float[]{
                a, m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
                b, m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
                c, m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3]};
        for (int i = 0; i < 9; i++) {
            r[i] /= det;
        }
        return new Matrix3(r);
    }

    public float[] getValues() {
        float[] out = new float[9];
        System.arraycopy(data, 0, out, 0, 9);
        return out;
    }
}
