/*
 * Shows a non-cancelable dialog listing the paid image packs from DataManager, lets the user
 * toggle packs, and starts DownloadService for an image download. The whole screen is wired in
 * onActivityCreated: buttons are hidden when downloads are off, free packs are filtered out, and
 * the adapter, item clicks and button clicks are set up. The chosen packs live both in each
 * InAppPackage's selected flag and in the static selectedPacks list, and the click handlers keep
 * the two in step. When the list is null or empty, a themed toast is shown and the dialog closes
 * at once. Dismissal is passed on to an optional DialogDismissListener.
 */
package app.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapters.DownloadPackAdapter;

import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.ufa.R;

import listeners.DialogDismissListener;

import config.AppConfig;

import j2.AppUtils;
import j2.DataManager;

import java.io.File;
import java.util.ArrayList;

import models.InAppPackage;

public class ImagePackDownloadDialog extends DialogFragment
{
    private TextView titleText;
    /**
     * Static, so it is shared by every instance of this dialog; it is replaced with a new empty
     * list each time a non-empty pack list is loaded, which drops any earlier selection.
     */
    public static ArrayList selectedPacks;
    private ArrayList packs;
    private Button downloadButton;

    private ListView listView;
    private Bundle arguments;
    private DownloadPackAdapter adapter;

    private Button laterButton;

    /**
     * Optional; onDismiss calls it only when it is set.
     */
    private DialogDismissListener listener;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public void setListener(DialogDismissListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Width fills the screen.
        super.onActivityCreated(savedInstanceState);

        // The height comes from a dimension resource.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ((int) getActivity().getResources().getDimension(R.dimen.inapp_package_download_main_size)));

        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        downloadButton = (Button) getView().findViewById(R.id.btn_download);
        laterButton = (Button) getView().findViewById(R.id.btn_later);

        arguments = getArguments();

        // When downloads are globally off or image downloads are not allowed, both buttons are
        // hidden, but the pack list is still built and can still be tapped.
        if (AppConfig.downloadDisabled || !DataManager.getInstance().isImageDownloadAllowed())
        {
            downloadButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);
        }
        else
        {
            downloadButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.VISIBLE);
        }

        packs = DataManager.getInstance().getImagePacks();
        System.out.print(packs);

        // The size check runs before free packs are removed, so a list holding only free packs
        // passes it and reaches the adapter empty instead of taking the toast-and-dismiss branch.
        if(packs!=null&&packs.size()>0)
        {
            for (int i = 0; i < packs.size(); i++)
            {
                // Removing at i shifts the next element into slot i, so i is stepped back to look
                // at it again; for [free, free, paid], both frees go and only paid is left.
                if (((InAppPackage) packs.get(i)).getType().equalsIgnoreCase("free"))
                {
                    packs.remove(i);
                    i--;
                }
            }

            selectedPacks = new ArrayList();

            titleText = (TextView) getView().findViewById(R.id.tv_title);

            listView = (ListView) getView().findViewById(R.id.list_view);

            titleText.setText(getResources().getString(R.string.title_image_pack_download_fragment));

            adapter = new DownloadPackAdapter(getActivity(), packs);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id)
                {
                    // Packs already downloaded only show a toast and never enter selectedPacks;
                    // any other pack toggles between selected and unselected.
                    if (((InAppPackage) packs.get(position)).isDownloaded())
                    {
                        if(((InAppPackage)packs.get(position)).isDownloaded())
                            AppUtils.showToast(ImagePackDownloadDialog.this.getActivity(), ImagePackDownloadDialog.this.getActivity().getResources().getString(R.string.msg_image_pack_already_downloaded), Toast.LENGTH_LONG);
                    }else
                    {


                    if (((InAppPackage) packs.get(position)).isSelected())
                    {
                        ((InAppPackage) packs.get(position)).setSelected(false);
                        selectedPacks.remove(packs.get(position));
                    }
                    else
                    {
                        ((InAppPackage) packs.get(position)).setSelected(true);
                        selectedPacks.add(packs.get(position));
                    }
                    // The adapter is told the new state so the row shows it; the model flag and
                    // selectedPacks are already updated by this point.
                    adapter.setItemSelected(position, ((InAppPackage) packs.get(position)).isSelected());
                }
                }
            });

            downloadButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // On every tap, even with nothing selected, a file whose path is stored under
                    // "downloadedFilePath" is deleted if it still exists.
                    File zipSourceFile;
                    String downloadedFilePath = prefs.getString("downloadedFilePath", "");
                    if (downloadedFilePath != null)
                    {
                        zipSourceFile = new File(downloadedFilePath);
                        if (zipSourceFile.exists())
                        {
                            System.out.println("ZipFile:-" + zipSourceFile);
                            zipSourceFile.delete();
                        }
                    }

                    // With a selection, the dialog closes whatever happens next, including when
                    // the network check fails and no download starts.
                    if ((selectedPacks != null && selectedPacks.size() > 0))
                    {
                        if (AppUtils.isNetworkAvailable(ImagePackDownloadDialog.this.getActivity(), true, null))
                        {
                        // A running package or image download blocks a new one; the user only gets
                        // a toast and nothing is started.
                        if (AppUtils.isPackageDownloadRunning(ImagePackDownloadDialog.this.getActivity()) || AppUtils.isImageDownloadRunning(ImagePackDownloadDialog.this.getActivity()))
                        {
                            int colorBackground = 0;
                            int colorTextFill = 0;
                            Toast toast = Toast.makeText(ImagePackDownloadDialog.this.getActivity(), ImagePackDownloadDialog.this.getActivity().getString(R.string.download_in_progress_msg), Toast.LENGTH_SHORT);
                            // tint the toast to match the chosen or system night mode
                            if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) && ((ImagePackDownloadDialog.this.getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))
                            {
                                colorBackground = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.black);
                                colorTextFill = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.white);
                            }
                            else
                            {
                                colorBackground = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.white);
                                colorTextFill = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.black);
                            }
                            View toastView = toast.getView();
                            // For text toasts getView() can return null, and the background can be
                            // null too; the catch lets the toast still show, just without the tint
                            // or centring.
                            try
                            {
                                toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
                                ((TextView) toastView.findViewById(android.R.id.message)).setTextColor(colorTextFill);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            }
                            catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                            toast.show();
                        }
                        else
                        {
                                // Only the first selected pack's db name and id are sent to the
                                // service; the two boolean extras mark this as an image download,
                                // not a package download.
                                Intent i = new Intent(ImagePackDownloadDialog.this.getActivity().getBaseContext(), DownloadService.class);
                                i.putExtra("downloadingItemDbName", ((InAppPackage) selectedPacks.get(0)).getDbName());
                                i.putExtra("downloadingItemId", ((InAppPackage) selectedPacks.get(0)).getId());
                                i.putExtra("isPackage", false);
                                i.putExtra("isImage", true);
                                ImagePackDownloadDialog.this.getActivity().startService(i);
                        }

                        }
                        ImagePackDownloadDialog.this.dismiss();
                        return;
                    }

                    int colorTextFill;
                    int colorBackground = 0;

                    // Reached only when no pack is selected; the dialog stays open so the user can
                    // pick one.
                    Toast toast = Toast.makeText(ImagePackDownloadDialog.this.getActivity(), "Select item(s) to download.", Toast.LENGTH_SHORT);

                    // Dark colours apply when "DARKMODE" is stored, or when "LIGHTMODE" is not
                    // stored and the system is in night mode.
                    if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) && ((ImagePackDownloadDialog.this.getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))
                    {
                        colorBackground = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.black);
                        colorTextFill = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.white);
                    }
                    else
                    {
                        colorBackground = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.white);
                        colorTextFill = ImagePackDownloadDialog.this.getActivity().getResources().getColor(R.color.black);
                    }
                    View toastView = toast.getView();
                    try
                    {
                        toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
                        ((TextView) toastView.findViewById(android.R.id.message)).setTextColor(colorTextFill);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                    toast.show();
                }
            });

            // Closing here does nothing more than dismiss; onDismiss still notifies the listener.
            this.laterButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    ImagePackDownloadDialog.this.dismiss();
                }
            });
        }
        else
        {
            int colorTextFill;
            int colorBackground = 0;
            // Same theme rule as in the download handler: a stored "DARKMODE" gives dark colours,
            // "LIGHTMODE" gives light ones, and any other value follows the system night mode.
            Toast toast = Toast.makeText(getActivity(), "Nothing to download!! You might already downloaded all packages.", Toast.LENGTH_SHORT);
            if ((prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) || ((!prefs.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) && ((getActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)))
            {
                colorBackground = getActivity().getResources().getColor(R.color.black);
                colorTextFill = getActivity().getResources().getColor(R.color.white);
            }
            else
            {
                colorBackground = getActivity().getResources().getColor(R.color.white);
                colorTextFill = getActivity().getResources().getColor(R.color.black);
            }
            View toastView = toast.getView();
            try
            {
                toastView.getBackground().setColorFilter(colorBackground, PorterDuff.Mode.SRC_IN);
                ((TextView) toastView.findViewById(android.R.id.message)).setTextColor(colorTextFill);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            toast.show();
            // The dialog is dismissed right after the toast, so the listener hears about it before
            // the user does anything.
            dismiss();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before the layout is inflated into the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled with back or an outside touch, so it closes only through
        // the buttons, a download attempt, or the empty-list case.
        setCancelable(false);
        return inflater.inflate(R.layout.fragment_pack_download_list, null);
    }

    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (this.listener != null)
        {
            // The listener always gets null here, not the dialog that closed.
            this.listener.onDismiss(null);
        }
    }
}
