// Stand-in for an unavailable scenegraph library, written from this program's calls.
package edu.cmu.cs.stage3.alice.scenegraph;

/** Surface colours (never null), styles and the diffuse colour map. */
public class Appearance {
	private Color diffuse = new Color(1, 1, 1), ambient = new Color(1, 1, 1), emissive = new Color(0, 0, 0), specular = new Color(0, 0, 0);
	private FillingStyle filling = FillingStyle.SOLID;
	private ShadingStyle shading = ShadingStyle.SMOOTH;
	private TextureMap diffuseColorMap;

	public Color getDiffuseColor() { return diffuse; }
	public void setDiffuseColor(Color c) { diffuse = c; Component.changed(); }
	public Color getAmbientColor() { return ambient; }
	public void setAmbientColor(Color c) { ambient = c; Component.changed(); }
	public Color getEmissiveColor() { return emissive; }
	public void setEmissiveColor(Color c) { emissive = c; Component.changed(); }
	public Color getSpecularHighlightColor() { return specular; }
	public void setSpecularHighlightColor(Color c) { specular = c; Component.changed(); }
	public FillingStyle getFillingStyle() { return filling; }
	public void setFillingStyle(FillingStyle s) { filling = s; Component.changed(); }
	public ShadingStyle getShadingStyle() { return shading; }
	public void setShadingStyle(ShadingStyle s) { shading = s; Component.changed(); }
	public TextureMap getDiffuseColorMap() { return diffuseColorMap; }
	public void setDiffuseColorMap(TextureMap t) { diffuseColorMap = t; Component.changed(); }
}
