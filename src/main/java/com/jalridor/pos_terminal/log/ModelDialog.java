/*
 * Shows a dialog that loads a list of modes from the server and lets the user pick one, which
 * switches the app's base URL. onCreate builds an APIService from the current CommonFileds.baseUrl
 * and binds the ListView to the shared list. It then installs the click handler and starts
 * getAppMode asynchronously; the iv_pb progress image is hidden whether the call succeeds or
 * fails. A click saves the chosen domainname, makes it the new base URL, passes the entry to
 * LoginActivity.refreshService and dismisses the dialog.
 */
package com.jalridor.pos_terminal.log;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalridor.pos_terminal.R;
import com.jalridor.pos_terminal.common.APIService;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.common.Preference;
import com.jalridor.pos_terminal.log.bean.EmptyRequest;
import com.jalridor.pos_terminal.log.bean.EmptyResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*********************************************************************
 * 功能：模式选择器
 *********************************************************************/
public class ModelDialog extends Dialog {

    /**
     * Must be the LoginActivity that opened the dialog, because item clicks cast it to
     * LoginActivity and showDialog casts it to Activity.
     */
    private Context context=null;
    private ListView model_listview;
    private ImageView iv_pb;
    /**
     * The adapter was given this same list instance, so rows appear only by adding to it and
     * calling notifyDataSetChanged. Clicks read entries from it by position.
     */
    private List<EmptyResponse.ModelEntity> list = new ArrayList<>();

    private APIService mAPIService;
    private Preference pf;

    private ModeDialogListViewAdapter adapter;


    public ModelDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_dialog);
        // initRestService must run before getAppModel uses mAPIService, and initVew must run
        // before clickListviewItem touches model_listview.
        initRestService();
        initVew();
        clickListviewItem();

        // Hides the platform title divider if there is one; any exception from the lookup is
        // caught and printed, so the models still load.
        try {
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = findViewById(dividerId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getAppModel();
    }

    private void clickListviewItem() {
        model_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EmptyResponse.ModelEntity item=list.get(position);
                String domainname=item.getDomainname();
                // The choice is kept in the "sendMsg" preferences under the key practice, as well
                // as being applied to CommonFileds.baseUrl.
                pf.putString("practice",domainname);

                //重新设置baseurl
                CommonFileds.baseUrl=domainname;
                ((LoginActivity)context).refreshService(item);


                dismiss();
            }
        });
    }

    private void initVew() {
        model_listview = (ListView) this.findViewById(R.id.model_listview);
        adapter = new ModeDialogListViewAdapter(context, list);
        model_listview.setAdapter(adapter);

        iv_pb= (ImageView) this.findViewById(R.id.iv_pb);
    }

    private void getAppModel() {
        Call<EmptyResponse> call=mAPIService.getAppMode(new EmptyRequest());
        call.enqueue(new Callback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                boolean isSuccess = response.isSuccessful();
                iv_pb.setVisibility(View.GONE);
                // Rows are added only when the HTTP call succeeded, a body was parsed and its
                // isSuccess flag is true; otherwise the list is left as it was.
                if(isSuccess && response.body()!=null){
                    EmptyResponse data=response.body();
                    boolean success=data.isSuccess();
                    if(success){
                        List<EmptyResponse.ModelEntity> modelList = data.getItems();
                        // getItems is null when the server omits items; the list then stays empty.
                        if(modelList != null){
                            list.addAll(modelList);
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                // A network or parsing failure only hides the progress image, so the list stays
                // empty.
                iv_pb.setVisibility(View.GONE);
            }
        });
    }

    private void initRestService() {
        // Built from CommonFileds.baseUrl as it stands when onCreate runs; changing that field
        // later does not alter this service.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CommonFileds.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mAPIService = retrofit.create(APIService.class);

        pf = new Preference(context,"sendMsg");
    }

    //设置弹出框
    public void showDialog() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.delete_img_dialog_animation);

        this.show();
        Display display=((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The width is set after show(), using the activity's display width, so the dialog spans
        // the screen.
        params.width=display.getWidth();
        getWindow().setAttributes(params);


        window.setBackgroundDrawableResource(R.drawable.background_dialog);
    }

}
