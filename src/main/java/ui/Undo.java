/*
 * Keeps a stack of snapshots so that the last modeling or painting change can be reverted. Each
 * push captures the current state in a command object, and popUndo() applies the newest one and
 * removes it. A modeling snapshot copies all models and the links between them. A painting
 * snapshot copies the painter's UV lists and each model's packed texture and texture image.
 */
package ui;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Vector;

public class Undo{
    JaliceTeddy jaliceTeddy;

Undo(JaliceTeddy jaliceTeddy){
    this.jaliceTeddy=jaliceTeddy;
}

 /**
  * Newest snapshot last.
  */
 Vector history=new Vector();

 public void pushUndo_modeling(){
     history.addElement(new ModelingCommand());
 }

 public void pushUndo_painting(){
     history.addElement(new PaintingCommand());
 }

 public void popUndo(){
     if(!undoable()) return;
     ((CommandObject)history.elementAt(history.size()-1)).applyUndo();
     history.removeElementAt(history.size()-1);
 }

 public boolean undoable(){
     if(history.size()<=0) return false;
     return true;
 }

    interface CommandObject{
	public void applyUndo();
    }

    class ModelingCommand implements CommandObject{

	Vector stored_models;

	ModelingCommand(){
	    Vector models=JaliceTeddy.models;
	    stored_models=new Vector();
	    Hashtable hash=new Hashtable();

	    // copy models
	    for(int i=0;i<models.size();i++){
		Model model=(Model)models.elementAt(i);
		Model stored_model=model.copy();

		// Maps each original to its copy so that parent and child links can be redirected to
		// copies below.
		hash.put(model, stored_model);
		stored_models.addElement(stored_model);
	    }

	    // reassociate relationships
	    for(int i=0;i<stored_models.size();i++){
		// After copy() the links still point at originals; they are swapped for the matching
		// copies so the snapshot refers only to its own models.
		Model model=(Model)stored_models.elementAt(i);

		// parent model
		if(model.parentModel!=null)
		    model.parentModel=(Model)hash.get(model.parentModel);
		    

		// children models
		Vector childrenModels=new Vector();
		for(int j=0;j<model.childrenModels.size();j++){
		    Model childModel=(Model)model.childrenModels.elementAt(j);
		    childrenModels.addElement(hash.get(childModel));
		}
		model.childrenModels=childrenModels;
	    }
	}

	public void applyUndo(){
	    Vector models=JaliceTeddy.models;
	    // Current models are removed from the scene before the snapshot models are attached under
	    // their parent's vehicle or the scene root.
	    for(int i=0;i<models.size();i++){
		Model model=(Model)models.elementAt(i);
		model.delete();
	    }

	    for(int i=0;i<stored_models.size();i++){
		Model model=(Model)stored_models.elementAt(i);

		if(model.parentModel!=null)
		    model.modelVehicle.setParent(model.parentModel.modelVehicle);
		else
		    model.modelVehicle.setParent(jaliceTeddy.jaliceFrame.scene);

		model.update();
		model.subdivMesh=model.subdivMesh.copy();

	    }

	    JaliceTeddy.models=stored_models;
	    // Cleared after use, so applying the same command twice would fail; popUndo avoids this by
	    // removing the command.
	    stored_models=null;
	}
    }

    class PaintingCommand implements CommandObject{

	Vector permanent_uvs, packedTextures, textureImages;

	PaintingCommand(){
	    Painter painter=jaliceTeddy.painter;
	    permanent_uvs=new Vector();
	    for(int i=0;i<painter.permanent_uvs.size();i++){
		Vector uvs=(Vector)painter.permanent_uvs.elementAt(i);
		Vector new_uvs=new Vector();
		for(int j=0;j<uvs.size();j++){
		    float[] uv=(float[])uvs.elementAt(j);
		    // Each uv pair is copied into a new array, so later painting does not change the
		    // snapshot.
		    float[] new_uv={uv[0], uv[1]};
		    new_uvs.addElement(new_uv);
		}
		permanent_uvs.addElement(new_uvs);
	    }

	    packedTextures=new Vector();
	    for(int i=0;i<JaliceTeddy.models.size();i++)
		packedTextures.addElement(((Model)JaliceTeddy.models.elementAt(i)).packedTexture.duplicate());

	    textureImages=new Vector();
	    for(int i=0;i<JaliceTeddy.models.size();i++){
		Model model=(Model)JaliceTeddy.models.elementAt(i);
	    
		textureImages.addElement(Util.duplicateImage(model.modelTexture.getImage()));
	    }
	}

	public void applyUndo(){
	    // texture
	    for(int i=0;i<JaliceTeddy.models.size();i++){
		Model model=(Model)JaliceTeddy.models.elementAt(i);

		// texture uv
		jaliceTeddy.painter.permanent_uvs=permanent_uvs;
		jaliceTeddy.painter.set_uvs(model, (Vector)permanent_uvs.elementAt(i));
		model.packedTexture=(PackedTexture)packedTextures.elementAt(i);

		// texture image
		model.modelTexture.setImage((Image)textureImages.elementAt(i));

		// Restores the back-reference from the restored texture to its model.
		model.packedTexture.model=model;
	    }
	}
    }
}
