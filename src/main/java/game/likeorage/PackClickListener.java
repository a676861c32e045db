/*
 * Turns a gallery tap into a pack choice: positions above 3 fall back to the activity's
 * currentPack, and every other position chooses its own number. The choice is committed to
 * preferences under pack plus the profile name before LevelActivity is started for a result with
 * request code 0.
 */
package game.likeorage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class PackClickListener implements AdapterView.OnItemClickListener {
   
   final PackActivity activity;
   
   PackClickListener(PackActivity activity){
      this.activity=activity;
   }
      
   @Override
   public final void onItemClick(AdapterView adapter, View view, int position, long id) {
      if(position>3){
         this.activity.pack=this.activity.currentPack;
      }else{
         this.activity.pack=position;
      }
      SharedPreferences.Editor editor=this.activity.prefs.edit();
      editor.putInt("pack"+this.activity.profile,this.activity.pack);
      editor.commit();
      Intent intent=new Intent(view.getContext(),LevelActivity.class);
      this.activity.startActivityForResult(intent,0);
   }

}
