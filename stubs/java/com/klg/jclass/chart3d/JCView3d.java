/* Stand-in for JClass Chart3D (a commercial 3-D chart renderer no registry serves): only the members L3P calls; JCChart3dJava2d draws the surface it is handed. */
package com.klg.jclass.chart3d;

public class JCView3d {
	private double _perspective, _xRotation, _yRotation, _zRotation;

	public void setPerspective(double p) { _perspective = p; }
	public void setXRotation(double r) { _xRotation = r; }
	public void setYRotation(double r) { _yRotation = r; }
	public void setZRotation(double r) { _zRotation = r; }
	public double getXRotation() { return _xRotation; }
	public double getYRotation() { return _yRotation; }
	public double getZRotation() { return _zRotation; }
}
