/*
 * Holds the GL state for the gradient mesh: the uniform handles of the five patch-matrix arrays,
 * and a VAO whose element buffer indexes a meshCount×meshCount vertex lattice inside each of the
 * (row-1)×(col-1) patches. The constructor builds index and setupAttributes uploads it.
 * setupUniforms looks up the handles that Gradient2DAnimGLProgram.commonDraw uses to upload
 * patches before it draws with this VAO and index.
 */
package com.miui.miwallpaper.opengl.gradient2D;

import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.ImageGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;

import java.nio.IntBuffer;

public class Gradient2DAnimGLWallpaper extends AnimImageGLWallpaper {

    /*类似于OpenGL中的 GLuint，它的作用是要您在渲染时，找到对应的vbo或者vao*/
    protected int mVAO;  //顶点数组对象(VAO)的句柄，记录顶点属性和EBO的绑定状态。
    protected int mEBO;  //索引缓冲对象(EBO)的句柄，通过这个整数，OpenGL 可以找到显存中存储的索引数据。
    protected int mVBO;  //指向VBO索引的“文件句柄”。通过这个整数，OpenGL 可以找到显存中存储的顶点数据。
    /**
     * Filled by generateIndex. Its length is also the element count passed to glDrawElements.
     */
    protected int[] index;  //每个网格(patch), 中面片索引

    // uniform variable
    protected int uPatchX;
    protected int uPatchY;
    protected int uPatchR;
    protected int uPatchG;
    protected int uPatchB;



    private int row = 4;
    /**
     * row and col mirror the 4×3 control grid of Gradient2DAnimGLProgram, which gives 6 patches.
     */
    private int col = 3;
    private int meshCount = 20;  //每个网格每边细分的顶点数


    public Gradient2DAnimGLWallpaper(ImageGLProgram imageGLProgram) {
        super(imageGLProgram);
        generateIndex();
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uPatchX = mProgram.getUniformHandle("uPatchX");
        uPatchY = mProgram.getUniformHandle("uPatchY");
        uPatchR = mProgram.getUniformHandle("uPatchR");
        uPatchG = mProgram.getUniformHandle("uPatchG");
        uPatchB = mProgram.getUniformHandle("uPatchB");
    }

    @Override
    public void setupAttributes() {
        // Only the element buffer receives data here. This method generates the VBO and binds it
        // while the VAO is bound, but gives it no data or attribute pointers.
        int[] tempVBO = new int[1];
        GLES30.glGenBuffers(1, tempVBO, 0);
        mVBO = tempVBO[0];  //拿到对应的vbo句柄

        int[] tempEBO = new int[1];
        GLES30.glGenBuffers(1, tempEBO, 0);
        mEBO = tempEBO[0];  //拿到对应的ebo句柄

        int[] tempVAO = new int[1];
        GLES30.glGenVertexArrays(1, tempVAO, 0);
        mVAO = tempVAO[0];  //拿到对应的vao句柄

        // Bind the VAO
        GLES30.glBindVertexArray(mVAO);

        // Bind the VBO (attach it to VAO)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, mVBO);

        // Bind the EBO (part of VAO state)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, mEBO);

        // Each int takes 4 bytes, so 12996 indices become 51984 bytes.
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, index.length * 4, IntBuffer.wrap(index), GLES30.GL_STATIC_DRAW);

        // 先解绑VAO，避免下面解绑EBO时把EBO从VAO中移除
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0); // 可选
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0); // 可选
    }



    public void generateIndex() {
        // 预分配索引数组（总空间 = 网格块数 × 每块(meshCount-1)²个四边形 × 6顶点/四边形）
        int totalSize = (row - 1) * (col - 1) * (meshCount - 1)*(meshCount - 1) * 6;
        index = new int[totalSize];

        int idxPtr = 0;  // 索引数组指针
        // 行方向遍历网格块
        for (int i = 0; i < row - 1; i++) {
            // 列方向遍历网格块
            for (int j = 0; j < col - 1; j++) {
                // 当前网格块的编号
                int startIndex = i * (col-1) + j;
                // 行细分
                for (int k = 0; k < meshCount - 1; k++) {
                    // 列细分
                    for (int l = 0; l < meshCount - 1; l++) {
                        // 当前块的左上角顶点编号（基于meshCount）
                        int blockStart = startIndex * meshCount * meshCount + k * meshCount + l;
                        // 填充两个三角形的索引
                        index[idxPtr] = blockStart;
                        // The two triangles share the edge between the right vertex (+1) and the
                        // one below (+meshCount), so together they cover the quad.
                        index[idxPtr + 1] = blockStart + meshCount;
                        index[idxPtr + 2] = blockStart + 1;
                        index[idxPtr + 3] = blockStart + 1;
                        index[idxPtr + 4] = blockStart + meshCount;
                        index[idxPtr + 5] = blockStart + meshCount + 1;
                        idxPtr += 6;
                    }
                }
            }
        }

    }

}
