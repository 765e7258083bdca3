package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentevik.caller.common.ClearableEditText;
import com.fentevik.caller.http.converters.ApiV1ConverterFactory;
import com.fentevik.caller.http.v1.requests.BaseRequest;
import com.fentevik.caller.http.v1.responses.BaseResponse;
import com.fentevik.common.ui.RoundImageButton;
import com.fentevik.safebanker.BankStatus;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.FormBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/** BankStatus, ApiV1ConverterFactory, ClearableEditText and RoundImageButton. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void bankStatusSurvivesJson() {
        BankStatus panic = new BankStatus(BankStatus.BankStatusState.PANIC, "bank7", "user3", 1700000000123L, 2);
        BankStatus back = new BankStatus(panic.toMessage());
        assertEquals(panic.toMessage(), back.toMessage());
        assertEquals(panic, back);
    }

    public static class Code extends BaseRequest {
        public FormBody toFormBody() {
            return new FormBody.Builder().add("phoneNumber", "+15551234567").add("code", "1234").build();
        }
    }

    public static class Result extends BaseResponse {
        public Result(ResponseBody body) throws IOException {
            JSONObject json = new JSONObject(body.string());
            success = json.getBoolean("success");
            status_code = json.getInt("status_code");
        }

        protected String getBodyName() {
            return "body";
        }
    }

    interface Api {
        @POST("activate") Call<Result> activate(@Body Code code);

        @GET("where") Call<JSONObject> where();
    }

    @Test
    public void converterFactorySendsFormsAndReadsResponses() throws Exception {
        MockWebServer web = new MockWebServer();
        for (String body : new String[] {"{success:true,status_code:201}", "{name:'Test'}", "{}", "no json"}) {
            web.enqueue(new MockResponse().setBody(body));
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(web.url("/"))
                .addConverterFactory(ApiV1ConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Result result = api.activate(new Code()).execute().body();
        assertTrue(result.isSuccess());
        assertEquals(201, result.getStatusCode());
        assertEquals("phoneNumber=%2B15551234567&code=1234", web.takeRequest().getBody().readUtf8());
        assertEquals("Test", api.where().execute().body().getString("name"));
        for (Call<?> bad : new Call<?>[] {api.activate(new Code()), api.where()}) {
            try {
                bad.execute();
                fail();
            } catch (IOException expected) {
            }
        }
        assertNull(ApiV1ConverterFactory.create().responseBodyConverter(String.class, new Annotation[0], retrofit));
        web.shutdown();
    }

    private static void tap(ClearableEditText field, int x) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            field.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
        }
    }

    @Test
    public void clearableEditTextShowsItsIconWithTextAndATapOnItClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearableEditText field = new ClearableEditText(activity);
        boolean[] cleared = {false};
        field.setOnClearedListener(() -> cleared[0] = true);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(field);
        EditText other = new EditText(activity);
        form.addView(other);
        activity.setContentView(form);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(field.requestFocus());
        assertNull(field.getCompoundDrawables()[2]);
        field.setText("help");
        assertNotNull(field.getCompoundDrawables()[2]);
        tap(field, 1);
        assertEquals("help", field.getText().toString());
        tap(field, field.getWidth() - 1);
        assertEquals("", field.getText().toString());
        assertTrue(cleared[0]);
        assertNull(field.getCompoundDrawables()[2]);
        field.setText("again");
        other.requestFocus();
        assertNull(field.getCompoundDrawables()[2]);
    }

    @Test
    public void roundImageButtonDrawsItsIconInACircleAndSwapsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundImageButton audio = LayoutInflater.from(activity).inflate(R.layout.fragment_video_interface, null)
                .findViewById(R.id.switchAudioButton);
        LayerDrawable layers = (LayerDrawable) audio.getCompoundDrawables()[1];
        GradientDrawable circle = (GradientDrawable) layers.getDrawable(0);
        assertEquals(0xFFFFFFFF, shadowOf(circle).getStrokeColor());
        assertEquals(R.drawable.ic_phone, shadowOf(layers.findDrawableByLayerId(1)).getCreatedFromResId());
        audio.setIcon(R.drawable.ic_speaker_phone);
        assertEquals(R.drawable.ic_speaker_phone, shadowOf(layers.findDrawableByLayerId(1)).getCreatedFromResId());
        assertEquals(circle, layers.getDrawable(0));
    }
}
