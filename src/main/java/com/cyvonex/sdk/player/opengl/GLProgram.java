/*
 * Compiles a two-shader program and draws three single-channel plane textures on a full-screen
 * quad. The calls go in this order: buildProgram once per context, buildTextures with each frame's
 * planes, then drawFrame, which does nothing until a link has succeeded. setupTexttures zeroes the
 * ids after a context change so both get rebuilt. Every method issues GLES20 calls, so each must
 * run on the thread that holds the current GL context.
 */
package com.cyvonex.sdk.player.opengl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shader program that draws one planar YUV 4:2:0 picture over the whole surface, converting it to
 * RGB in the fragment shader. Program index n uses texture units 3n to 3n+2 for Y, U and V.
 */
public class GLProgram {

    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = vPosition;\n"
            + "  tc = a_texCoord;\n"
            + "}\n";

    /**
     * U and V are centred by subtracting 0.5 and then converted with BT.601 coefficients. For
     * example, y 0.5 with u and v at 0.5 gives grey (0.5, 0.5, 0.5).
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  float y = texture2D(tex_y, tc).r;\n"
            + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
            + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    /**
     * The four clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left,
     * top-right), two floats each.
     */
    private static final float[] SQUARE_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates for the same corners with t flipped: clip y -1 gets t 1, so the plane's
     * first row (t 0) shows at the top.
     */
    private static final float[] TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * The first of three consecutive texture units; index 1 gives units 3, 4 and 5.
     */
    private final int mFirstUnit;
    private final FloatBuffer mVertices = floatBuffer(SQUARE_VERTICES);
    private final FloatBuffer mCoords = floatBuffer(TEXTURE_COORDS);
    /**
     * GL names of the Y, U and V textures; 0 means not yet generated.
     */
    private final int[] mTextures = new int[3];
    private int mProgram;
    private int mPositionHandle;
    private int mCoordHandle;
    private final int[] mSamplerHandles = new int[3];

    public GLProgram(int index) {
        mFirstUnit = index * 3;
    }

    /**
     * Forgets the textures of an earlier GL context; buildTextures makes new ones.
     */
    public void setupTexttures() {
        // Zeroing the names makes buildTextures generate new ones and makes isProgramBuilt report
        // false.
        mTextures[0] = mTextures[1] = mTextures[2] = 0;
        mProgram = 0;
    }

    public boolean isProgramBuilt() {
        // glCreateProgram returns 0 on failure and a positive name otherwise.
        return mProgram > 0;
    }

    public void buildProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On a failed link the program is deleted and mProgram is left unchanged, so drawFrame
        // keeps skipping while it is 0.
        if (linked[0] != GLES20.GL_TRUE) {
            Utils.LOGD("GLProgram link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return;
        }
        mProgram = program;
        // Handles are looked up by the names used in the shader sources, so renaming one there
        // means renaming it here too.
        mPositionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        mCoordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        mSamplerHandles[0] = GLES20.glGetUniformLocation(program, "tex_y");
        mSamplerHandles[1] = GLES20.glGetUniformLocation(program, "tex_u");
        mSamplerHandles[2] = GLES20.glGetUniformLocation(program, "tex_v");
    }

    /**
     * Uploads the three planes; U and V are half the width and height of Y.
     */
    public void buildTextures(Buffer y, Buffer u, Buffer v, int width, int height) {
        // Names are generated once; each later call re-uploads into the same three textures.
        if (mTextures[0] == 0) {
            GLES20.glGenTextures(3, mTextures, 0);
        }
        upload(mTextures[0], y, width, height);
        // Chroma sizes use integer halves, e.g. 640x360 gives 320x180 for U and V.
        upload(mTextures[1], u, width / 2, height / 2);
        upload(mTextures[2], v, width / 2, height / 2);
    }

    public void drawFrame() {
        if (!isProgramBuilt()) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        // Stride 8 is two 4-byte floats per vertex, matching the x,y pairs in the buffers.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mCoords);
        GLES20.glEnableVertexAttribArray(mCoordHandle);
        for (int i = 0; i < 3; i++) {
            // Units are offset by mFirstUnit, so programs with different indexes do not overwrite
            // each other's bound textures.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mFirstUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(mSamplerHandles[i], mFirstUnit + i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordHandle);
    }

    private static void upload(int texture, Buffer plane, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Alignment 1 reads rows tightly packed at any width, including odd chroma widths; the
        // default of 4 expects rows padded to 4 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Client-side vertex arrays need a direct buffer in native byte order, at 4 bytes per
        // float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
