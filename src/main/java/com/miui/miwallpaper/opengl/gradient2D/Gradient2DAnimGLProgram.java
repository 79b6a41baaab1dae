/*
 * Animates a mesh gradient over a 4×3 grid of control points: the colors cycle through three
 * palettes and the positions wobble along sine curves. The points are grouped into 3×2 = 6 patches
 * and sent to the shader. On each frame commonDraw turns elapsed time into a scaled clock.
 * computeColor then fills currentColor, computeGrid merges it with jittered positions into
 * gridPoints, getPatches packs each cell's four corners into 4×4 matrices, and flattenArray copies
 * those into five 96-float arrays that are uploaded as mat4 uniforms. The uniform handles, VAO and
 * index come from the Gradient2DAnimGLWallpaper made in getImageGLWallpaper, so that method must
 * run before any draw.
 */
package com.miui.miwallpaper.opengl.gradient2D;

import android.content.Context;
import android.opengl.GLES30;

import com.miui.miwallpaper.opengl.GlassAnimGLProgram;
import com.miui.miwallpaper.opengl.ordinary.AnimImageGLWallpaper;
import com.miui.wallpaperglassshader.jar.R;

public class Gradient2DAnimGLProgram extends GlassAnimGLProgram {

    private Gradient2DAnimGLWallpaper mGradient2DGLWallpaper;

    /**
     * Base positions of the control points as {x, y}, indexed [row][col]. Some points lie outside
     * 0..1, for example -0.52 and 1.3.
     */
    float[][][] cPos = {
            {{-0.14f, -0.03f},{0.6f, -0.04f},{1.08f, -0.05f}},
            {{-0.31f, 0.34f}, {0.39f, 0.42f}, {1.21f, 0.26f}},
            {{-0.13f, 0.66f}, {0.65f, 0.85f}, {1.3f, 0.66f}},
            {{-0.52f, 1.06f}, {0.4f, 1.06f}, {1.24f, 1.05f}},
    };


    /**
     * Three color states, each a 4×3 grid of RGB triples in 0..1 that matches cPos by [row][col].
     * computeColor blends state dd toward state (dd + 1) mod 3.
     */
    float[][][][] cColor = {
            {
                    {hexToRgb("#D6DDFF"), hexToRgb("#B8C0FF"),hexToRgb("#FFE9E5")},
                    {hexToRgb("#FFD9CC"),hexToRgb( "#FFB8C2"),hexToRgb("#FFF1E5")},
                    {hexToRgb("#CCDDFF"),hexToRgb("#FFF8EB"),hexToRgb("#FFDFD1")},
                    {hexToRgb("#FEE9DA"),hexToRgb("#FFEADB"),hexToRgb("#FFF2EB")}
            },
            {
                    {hexToRgb("#D6DDFF"), hexToRgb("#B8C0FF"),hexToRgb("#FFE9E5")},
                    {hexToRgb("#FFD9CC"),hexToRgb("#A3B2FF"),hexToRgb("#FFF1E5")},
                    {hexToRgb("#CCDDFF"),hexToRgb("#FFF8EB"),hexToRgb("#FFDFD1")},
                    {hexToRgb("#FEE9DA"),hexToRgb("#FFEADB"),hexToRgb("#FFF2EB")}
            },
            {
                    {hexToRgb("#FFBDDD"), hexToRgb("#FFE8E0"),hexToRgb("#E6DBFF")},
                    {hexToRgb("#FFD9CC"),hexToRgb("#D1B8FF"),hexToRgb("#FFF1E5")},
                    {hexToRgb("#FFECE5"),hexToRgb("#FFBAB3"),hexToRgb("#FFDFD1")},
                    {hexToRgb("#FEE9DA"),hexToRgb("#FFEADB"),hexToRgb("#FFF2EB")}
            }
    };
    /**
     * Per-point jitter weights for x and y. A zero weight pins that coordinate, so x never moves
     * in the outer columns and y never moves in the top and bottom rows.
     */
    float[][][] cOffset = {
            {{0.0f, 0.0f},{0.1f, 0.0f},{0.0f, 0.0f}},
            {{0.0f, 0.1f},{0.25f, 0.15f},{0.0f, 0.1f}},
            {{0.0f, 0.1f},{0.2f, 0.1f},{0.0f, 0.1f}},
            {{0.0f, 0.0f},{0.1f, 0.0f},{0.0f, 0.0f}},
    };
    /**
     * Blended RGB of each point. computeColor rewrites it and computeGrid reads it, so it must be
     * filled first on every frame.
     */
    float[][][] currentColor = new float[4][3][3];


    /** 数据 */
    int row = 4;
    /**
     * row and col must match the 4×3 shape of cPos, cOffset, gridPoints and patches, because
     * larger values would index past those arrays.
     */
    int col = 3;


    /**
     * Scales every cOffset weight. lightProgress multiplies the whole jitter too, so setting it to
     * 0 freezes the points at cPos.
     */
    float offsetRange = 0.6f;
    float time = 0.0f;
    float lightProgress = 1.0f;
    float colorChangeDuration = 0.8f; // 每个状态的时长
    /**
     * Multiplies wall-clock seconds before the time reaches computeColor and computeGrid. At 0.3
     * one color state lasts 0.8 / 0.3 ≈ 2.67 s, and a full three-state cycle takes about 8 s.
     */
    float animSpeed = 0.3f;
    private long globalStartTime = 0L; // 全局起始时间（纳秒）

 
    GridPoint[][] gridPoints = new GridPoint[4][3];
    /**
     * getPatches fills only patches[0..2][0..1], so the last row and the last column stay as empty
     * Patch objects.
     */
    Patch[][] patches = new Patch[4][3];
    /**
     * 96 = 6 patches × 16 floats, which is one mat4 per patch per channel and matches the count of
     * 6 passed to glUniformMatrix4fv.
     */
    float[] uPatchX = new float[96];
    float[] uPatchY = new float[96];
    float[] uPatchR = new float[96];
    float[] uPatchG = new float[96];
    float[] uPatchB = new float[96];


    public Gradient2DAnimGLProgram(Context context) {
        super(context);
        // Must run before the first draw, because computeGrid and getPatchAttribute dereference
        // the gridPoints and patches entries that initParam creates.
        initParam();


        // 初始化起始时间
        globalStartTime = System.nanoTime();
    }

    /**
     * Expects the form "#RRGGBB" and divides each hex pair by 255, so "#FFD9CC" gives {1.0, 0.851,
     * 0.8}. A shorter string makes substring throw.
     */
    private static float[] hexToRgb(String color) {
        return new float[]{
                Integer.parseInt(color.substring(1, 3), 16) / 255.0f,
                Integer.parseInt(color.substring(3, 5), 16) / 255.0f,
                Integer.parseInt(color.substring(5, 7), 16) / 255.0f
        };
    }

    /**
     * Maps sin(time·speed + phase) from [-1, 1] onto [min, max], adding the phase to the radian
     * argument as it is given. With min -1 and max 1, as computeGrid calls it, the center is 0 and
     * the amplitude 1, so the result is plain sin.
     */
    public static float sinInRange(float min, float max, float phaseDegrees, float speed, float time) {
        // 计算正弦函数值
        float sinValue = (float) Math.sin(time * speed + phaseDegrees);
        // 中心值
        float center = (max + min) / 2.0f;
        // 振幅
        float amplitude = (max - min) / 2.0f;
        // 缩放到指定区间
        return center + amplitude * sinValue;
    }
    public void initParam() {
        for (int y = 0; y < row; y++) {
            for (int x = 0; x < col; x++) {
                // 创建新的GridPoint和Patch实例，确保每个元素都不为null
                gridPoints[y][x] = new GridPoint();
                patches[y][x] = new Patch();
            }
        }
    }
    
    public void computeGrid(float time) {
        // Grid spacing in normalized units: 1/3 between rows and 1/2 between columns. set receives
        // them in the order deltaY, deltaX, so GridPoint.dx holds the row spacing and dy holds the
        // column spacing.
        float deltaY = 1.0f / ((row - 1) * 1.0f);
        float deltaX = 1.0f / ((col - 1) * 1.0f);
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // index runs 0..11 and shifts each point's phase so neighbouring points don't move
                // in step. x adds 50 more to its phase and y runs 1.1× faster, so the two axes
                // follow different curves.
                int index = i * col + j;
                float[] basePoint = cPos[i][j];    // 网格的基准点
                float[] pointColor = currentColor[i][j]; // 颜色
                float[] offset = cOffset[i][j];
                
                // 计算实时位置(添加抖动效果)
                float finalX = basePoint[0] +  offsetRange* offset[0] * sinInRange(-1f, 1f, index + 50, 1f, time)* lightProgress;
                float finalY = basePoint[1] + offsetRange* offset[1] * sinInRange(-1f, 1f, index, 1f, time * 1.1f)* lightProgress;

                gridPoints[i][j].set(
                    finalX, finalY,
                    pointColor[0], pointColor[1], pointColor[2],
                    deltaY, deltaX
                );
            }
        }
    }



    /**
     * Reads a cell's four corners, so rowIndex must be below row-1 and colIndex below col-1. Each
     * call replaces the patch's five matrices with new arrays. In x, rows 0–1 hold the corner x
     * values and rows 2–3 hold dy. In y, columns 0–1 hold the corner y values and columns 2–3 hold
     * dx. Each color matrix holds only its four corner values.
     */
    void getPatchAttribute(int rowIndex, int colIndex) {
        GridPoint leftTop = gridPoints[rowIndex][colIndex];
        GridPoint leftBottom = gridPoints[rowIndex + 1][colIndex];
        GridPoint rightTop = gridPoints[rowIndex][colIndex + 1];
        GridPoint rightBottom = gridPoints[rowIndex + 1][colIndex + 1];

        //构建一个4×4的矩阵
        Patch p = patches[rowIndex][colIndex];
        p.x = new float[][] {
                {leftTop.x, leftBottom.x, 0.0f, 0.0f},
                {rightTop.x, rightBottom.x, 0.0f, 0.0f},
                {leftTop.dy, leftBottom.dy, 0.0f, 0.0f},
                {rightTop.dy, rightBottom.dy, 0.0f, 0.0f}
        };
        p.y = new float[][] {
                {leftTop.y, leftBottom.y, leftTop.dx, leftBottom.dx},
                {rightTop.y, rightBottom.y, rightTop.dx, rightBottom.dx},
                {0.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f}
        };
        p.r = new float[][] {
                {leftTop.r, leftBottom.r, 0.0f, 0.0f},
                {rightTop.r, rightBottom.r, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f}
        };
        p.g = new float[][] {
                {leftTop.g, leftBottom.g, 0.0f, 0.0f},
                {rightTop.g, rightBottom.g, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f}
        };
        p.b = new float[][] {
                {leftTop.b, leftBottom.b, 0.0f, 0.0f},
                {rightTop.b, rightBottom.b, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f},
                {0.0f, 0.0f, 0.0f, 0.0f}
        };
    }

    public void getPatches() {
        // Visits the 3×2 = 6 cells that lie between the 4×3 points.
        for (int i = 0; i < row - 1; i++) {
            for (int j = 0; j < col - 1; j++) {
                getPatchAttribute(i, j);
            }
        }
    }

    public void computeColor(float time) {
        // 每经过colorChangeDuration切换一次状态
        float frame = time / colorChangeDuration;
        int dd = (int)Math.floor(frame) % 3;       // 当前动画效果
        float rr = frame % 1.0f;     // 当前进度
        int nn = (dd + 1) % 3;  // 下一个状态


        for (int m = 0; m < row; m++) {
            for (int n = 0; n < col; n++) {
                for (int k = 0; k < 3; k++) {
                    // 线性插值
                    currentColor[m][n][k] = lerp(
                            cColor[dd][m][n][k],
                            cColor[nn][m][n][k],
                            rr
                    );
                }
            }
        }
    }


    public void flattenArray(Patch[][] patches) {
        // x,y,r,g,b
        int k = 0;
        for (int i = 0; i < row - 1; i++) {
            for (int j = 0; j < col - 1; j++) {
                for (int n = 0; n < 4; n++) {
                    for (int m = 0; m < 4; m++) {
                        uPatchX[k] = patches[i][j].x[n][m];
                        uPatchY[k] = patches[i][j].y[n][m];
                        uPatchR[k] = patches[i][j].r[n][m];
                        uPatchG[k] = patches[i][j].g[n][m];
                        uPatchB[k] = patches[i][j].b[n][m];
                        k++;
                    }
                }
            }
        }
    }



    @Override
    protected int getVertexShader() {
        return R.raw.mesh_vertex_shader;
    }

    @Override
    protected int getFragmentShader() {
        return R.raw.mesh_fragment_shader;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Keeps the created wallpaper so commonDraw can read its uniform handles, VAO and index. A
        // later call replaces it.
        mGradient2DGLWallpaper = new Gradient2DAnimGLWallpaper(this);
        return mGradient2DGLWallpaper;
    }

    @Override
    public void commonDraw(boolean first, int textureID, boolean isFinal) {
        // 1. 选择当前使用的程序
        useCreateGLProgram();
        // 2. 清除颜色缓冲区
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
        // Seconds since construction. It is scaled by animSpeed, so color and position follow the
        // same clock.
        float currentTime = (System.nanoTime() - globalStartTime) / 1000000000.0f;

        // Order matters here. computeColor fills currentColor before computeGrid copies it into
        // gridPoints, and getPatches reads gridPoints before flattenArray packs patches.
        computeColor(animSpeed*currentTime);
        computeGrid(animSpeed*currentTime);
        getPatches();
        flattenArray(patches);
        // A count of 6 uploads 96 floats per channel as six mat4 uniforms. These calls go to the
        // program that useCreateGLProgram made current.
        GLES30.glUniformMatrix4fv(mGradient2DGLWallpaper.uPatchX, 6, false, uPatchX, 0);
        GLES30.glUniformMatrix4fv(mGradient2DGLWallpaper.uPatchY, 6, false, uPatchY, 0);
        GLES30.glUniformMatrix4fv(mGradient2DGLWallpaper.uPatchR, 6, false, uPatchR, 0);
        GLES30.glUniformMatrix4fv(mGradient2DGLWallpaper.uPatchG, 6, false, uPatchG, 0);
        GLES30.glUniformMatrix4fv(mGradient2DGLWallpaper.uPatchB, 6, false, uPatchB, 0);
        
        
        GLES30.glBindVertexArray(mGradient2DGLWallpaper.mVAO);   //绑定vao 同时vao会自己绑定vbo ebo对应索引，然后可以使用了
        // Draws index.length = 12996 indices as triangles from the element buffer recorded in the
        // VAO. The final 0 is a byte offset into that buffer.
        GLES30.glDrawElements(
                GLES30.GL_TRIANGLES,
                mGradient2DGLWallpaper.index.length,  // 索引数量
                GLES30.GL_UNSIGNED_INT,
                0
        );
        // Unbinds the VAO so later buffer binds cannot change its recorded state.
        GLES30.glBindVertexArray(0);

    }

    /**
     * Returns a at t = 0 and b at t = 1.
     */
    private static float lerp(float a, float b, float t) {
        return a + t * (b - a);
    }


    /**
     * Holds five 4×4 matrices for one cell, one for each channel, laid out by getPatchAttribute.
     */
    public class Patch {
        float[][] x;
        float[][] y;
        float[][] r;
        float[][] g;
        float[][] b;

    }

    /**
     * Holds one control point's position, color and spacing, which computeGrid overwrites in place
     * on each frame.
     */
    public class GridPoint {
        float x;   //控制点x坐标
        float y;
        float r;   //颜色rgb分量
        float g;
        float b;
        float dx;  //偏导数
        float dy;

        public void set(float x, float y, float r, float g, float b, float dx, float dy) {
            this.x = x;
            this.y = y;
            this.r = r;
            this.g = g;
            this.b = b;
            this.dx = dx;
            this.dy = dy;
        }
    }

}
