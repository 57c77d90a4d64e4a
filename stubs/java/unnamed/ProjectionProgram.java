/*
 * Compiles and links vertex and fragment shader sources into a GL program, throwing
 * ProgramException on failure; attribute lookups query its programId.
 */
package unnamed;

import android.opengl.GLES20;

/** Stand-in for ExoPlayer's GL program: compiles and links a vertex and a fragment shader. */
public final class ProjectionProgram
{
	public final int programId;

	public ProjectionProgram( String vertexShader, String fragmentShader ) throws ProgramException
	{
		programId = GLES20.glCreateProgram();
		if( programId == 0 ) throw new ProgramException("glCreateProgram failed");
		GLES20.glAttachShader( programId, compile( GLES20.GL_VERTEX_SHADER, vertexShader ) );
		GLES20.glAttachShader( programId, compile( GLES20.GL_FRAGMENT_SHADER, fragmentShader ) );
		GLES20.glLinkProgram( programId );
		int[] status = new int[1];
		GLES20.glGetProgramiv( programId, GLES20.GL_LINK_STATUS, status, 0 );
		if( status[0] != GLES20.GL_TRUE ) throw new ProgramException("Link failed: " + GLES20.glGetProgramInfoLog( programId ));
	}

	private static int compile( int type, String source ) throws ProgramException
	{
		int shader = GLES20.glCreateShader( type );
		GLES20.glShaderSource( shader, source );
		GLES20.glCompileShader( shader );
		int[] status = new int[1];
		GLES20.glGetShaderiv( shader, GLES20.GL_COMPILE_STATUS, status, 0 );
		if( status[0] != GLES20.GL_TRUE ) throw new ProgramException("Compile failed: " + GLES20.glGetShaderInfoLog( shader ) + "\n" + source);
		return shader;
	}

	public int getAttribLocation( String name )
	{
		return GLES20.glGetAttribLocation( programId, name );
	}
}
