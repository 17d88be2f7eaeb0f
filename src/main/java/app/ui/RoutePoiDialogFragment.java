/*
 * Shows a title-less dialog with a point of interest's name and long description, both read from
 * the fragment arguments. In onCreate, a long description holding "<<>>" markers is rebuilt: each
 * line's first character is upper-cased, the markers are dropped, and lines are joined with
 * ".\n\n". onActivityCreated fills the views, or, when there is no name, runs the dismiss hooks
 * instead. On dismiss, the host activity captured in onCreate is told to resume its route UI.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.RouteDetailViewActivity;
import com.seltavik.cg.ufa.R;

public class RoutePoiDialogFragment extends DialogFragment {


    private Activity hostActivity;
    String poiName, poiLongDesc, poiShortDesc;

    private Bundle arguments;


    public RoutePoiDialogFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.show_route_poi_layout, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // The host is checked against the two known activity types; any other host gets no
        // callback.
        if(hostActivity instanceof RouteDetailViewActivity)
            ((RouteDetailViewActivity)hostActivity).resumeIfRunning();

        if(hostActivity instanceof NearByActivity)
            ((NearByActivity)hostActivity).resumeRouteUiIfRunning();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = getArguments();
        // The host is kept from onCreate so onDismiss can reach it later.
        hostActivity = getActivity();

        poiName = arguments.getString("rt_poiName");
        poiLongDesc = arguments.getString("rt_poiLongDesc");
        poiShortDesc = arguments.getString("rt_poiShortDesc");

        // Text without the marker is left exactly as given.
        if(poiLongDesc !=null && poiLongDesc.contains("<<>>"))
        {
            String splitPoiByLine[];
            String splitPoiByMarker[];
            String targetString=null;

            // String.split drops trailing empty strings, so trailing newlines add no lines; empty
            // lines inside the text are kept but are skipped by the upper-casing.
            splitPoiByLine=poiLongDesc.split("\n");

            for(int i=0; i<splitPoiByLine.length; i++)
            {
                if(splitPoiByLine[i].isEmpty())
                    continue;
                splitPoiByLine[i]=String.valueOf(splitPoiByLine[i].charAt(0)).toUpperCase()+splitPoiByLine[i].substring(1);
            }

            // For "a<<>>b\nc": the lines become "A<<>>b" and "C", the pieces join to "Ab", a
            // ".\n\n" follows, and the result is "Ab.\n\nC". The last line gets no trailing
            // separator.
            for(int i=0; i<splitPoiByLine.length; i++)
            {
                System.out.println("Parsing "+ splitPoiByLine[i]);
                splitPoiByMarker = splitPoiByLine[i].split("<<>>");
                for(int j=0; j<splitPoiByMarker.length; j++)
                {
                    if(targetString==null)
                    {
                        targetString=splitPoiByMarker[j];
                    }

                    else
                    {
                        targetString=targetString.concat(splitPoiByMarker[j]);
                        System.out.println("Parsing"+splitPoiByMarker[j]);
                    }
                }

                if(i!=splitPoiByLine.length-1)
                {
                    targetString=targetString.concat(".").concat("\n\n");
                }
            }

            poiLongDesc = targetString;
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView poiTitle = (TextView) getView().findViewById(R.id.tv_maintitle);
        TextView routePOIDesc = (TextView) getView().findViewById(R.id.tv_description);

        // Without a name, the views are left empty and onDismiss is called directly so the host
        // still resumes.
        if(poiName!=null){
            poiTitle.setText("You are at "+poiName);
            poiTitle.setSelected(true);
            routePOIDesc.setText(poiLongDesc);
        }
        else {
            this.onDismiss(this.getDialog());
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here on the dialog created by the superclass.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
