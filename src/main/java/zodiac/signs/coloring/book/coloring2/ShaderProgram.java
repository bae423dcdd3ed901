/*
 * Builds the GL program from the vert.glsl and frag.glsl assets, fixes attribute slots 0 and 1,
 * and caches uniform locations. Callers then bind either one base texture or a groups and colors
 * pair; each bind re-selects the program and sets u_mode. setMvpMatrix affects the program only
 * while it is current, so it belongs after a bind call. All calls need a current GL context on the
 * calling thread.
 */
package zodiac.signs.coloring.book.coloring2;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class ShaderProgram {
	
	private int programId;
	private int positionAttrib;
	private int texCoordAttrib;
    private int modeLocation;
    private int textureBaseLocation;
    private int textureGroupsLocation;
    private int textureColorsLocation;
	private int mvpMatrixLocation;

	public ShaderProgram(Context context) {
		int vShader = compileShader(GLES20.GL_VERTEX_SHADER, "vert.glsl", context);
		int fShader = compileShader(GLES20.GL_FRAGMENT_SHADER, "frag.glsl", context);
		
		programId = GLES20.glCreateProgram();
		GLES20.glAttachShader(programId, vShader);
		GLES20.glAttachShader(programId, fShader);
		
		positionAttrib = 0;
		texCoordAttrib = 1;
		
		// Attribute locations must be bound before glLinkProgram; binding after linking has no
		// effect until a relink.
		GLES20.glBindAttribLocation(programId, positionAttrib, "a_vertexPos");
		GLES20.glBindAttribLocation(programId, texCoordAttrib, "a_texCoord");
		GLES20.glLinkProgram(programId);
		
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
		// A failed link is only logged and the constructor carries on; uniforms not found come
		// back as -1, and glUniform calls ignore that location.
		if (linkStatus[0] != GLES20.GL_TRUE) {
			Log.e("Shader", "Failed to link program: " + GLES20.glGetProgramInfoLog(programId));
		}
		
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "u_mvpMatrix");
        textureBaseLocation = GLES20.glGetUniformLocation(programId, "u_textureBase");
        textureGroupsLocation = GLES20.glGetUniformLocation(programId, "u_textureGroups");
        textureColorsLocation = GLES20.glGetUniformLocation(programId, "u_textureColors");
        modeLocation = GLES20.glGetUniformLocation(programId, "u_mode");
	}

	private static int compileShader(int type, String fileName, Context context) {
		String shaderSource = readSource(fileName, context);
	
		// Returns 0 when the asset can't be read; compile errors are logged and the shader id is
		// still returned.
		int shaderId = 0;
		if (shaderSource != null) {
			shaderId = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shaderId, shaderSource);
			GLES20.glCompileShader(shaderId);
			
			int[] status = new int[1];
			GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] == GLES20.GL_FALSE) {
				Log.e("Shader", GLES20.glGetShaderInfoLog(shaderId));
			}
		}
		return shaderId;
	}
	
	private static String readSource(String filename, Context context) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)))) {
			 StringBuilder sb = new StringBuilder();
			 
			 String line;
			 while (null != (line = reader.readLine())) {
				 sb.append(line);
				 // readLine drops line ends; putting them back keeps a // comment from swallowing
				 // the rest of the source and keeps preprocessor lines separate.
				 sb.append('\n');
			 }
			 return sb.toString();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getPositionAttrib() {
		return positionAttrib;
	}
	
	public void bindTexture(Texture source) {

		//reset
		GLES20.glUseProgram(0);
		GLES20.glUseProgram(programId);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// A null texture binds 0, leaving unit 0 with no texture.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, source == null ? 0 : source.textureId);
        GLES20.glUniform1i(textureBaseLocation, 0);
        // Sets u_mode to 99, while bindTextures sets 0, so the shader receives a different mode
        // for each binding path.
        GLES20.glUniform1i(modeLocation, 99);
	}

	public void bindTextures(Texture groupsTexture, Texture colorsTexture) {
		
		//reset
		GLES20.glUseProgram(0);
		GLES20.glUseProgram(programId);
				
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, groupsTexture == null ? 0 : groupsTexture.textureId);
        GLES20.glUniform1i(textureGroupsLocation, 0);

        // Colors go on unit 1 while groups stay on unit 0; each sampler uniform gets its unit
        // number, and unit 1 is left active afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorsTexture == null ? 0 : colorsTexture.textureId);
        GLES20.glUniform1i(textureColorsLocation, 1);
        
        GLES20.glUniform1i(modeLocation, 0);
	}
	
	public void setMvpMatrix(float[] mvpMatrix) {
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
	}

	public int getTexCoordAttrib() {
		return texCoordAttrib;
	}	
}
