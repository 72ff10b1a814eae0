/*
 * Builds and caches the Retrofit clients for three services: the main backend, the POEditor API
 * and an employee portal. Each getter creates its Gson, OkHttp client and Retrofit interface on
 * the first call and returns the stored interface afterwards. setTestMode switches the main
 * backend between the dev and prod hosts by clearing the cached main interface, so the next
 * getInstance rebuilds it with the new base. localHost lets the backend.url system property
 * redirect the main backend and resource URLs.
 */
package com.velvotia.serveturelibrary.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.response.GeneralData;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Server {

	private static OkHttpClient okHttpClient;

	/**
	 * Computed at class load and again by setTestMode, so a backend.url property set after class
	 * load only takes effect once setTestMode runs.
	 */
	public static String RESOURCE_BASE = localHost("https://prod1.backend.example");

	private static String SERVER_BASE = "https://prod1.backend.example/api/";
	private static String POEDITOR_SERVER_BASE = "https://api.poeditor.com/";

	/**
	 * The one setting for local runs and tests: when the system property "backend.url" (such as
	 * http://127.0.0.1:8080) is set, the scheme and host of every fixed backend URL are replaced by
	 * it, the path kept. Unset, the URL stays as written.
	 */
	public static String localHost(String url) {
		String local = System.getProperty("backend.url");
		return local == null || local.isEmpty() ? url : url.replaceFirst("^https?://[^/]+", local);
	}

	private static ServerInterface serverInstance;
	public static Gson serverGsonVelvotia;
    private static Gson serverGsonPOEditor;
    private static Gson serverGsonEmployeePortal;

    private static PoEditorInterface poEditorInterface;
    private static EmployeePortalInterface employeePortalInterface;

	public static void setTestMode(boolean useTestMode) {
		// Only the main interface is cleared; the cached Gson and the POEditor and employee portal
		// interfaces stay as they were built.
		serverInstance = null;
		if (useTestMode) {
			SERVER_BASE = "https://dev.backend.example/api/";
			RESOURCE_BASE = localHost("https://dev.backend.example");
		} else {
			SERVER_BASE = "https://prod1.backend.example/api/";
			RESOURCE_BASE = localHost("https://prod1.backend.example");

		}
	}

	public static OkHttpClient getOkHttpClient() {
		// When the field is unset, a new client is built on each call rather than stored.
		if (okHttpClient != null) {
			return okHttpClient;
		}

		// Interceptors run in the order added, so the logger sees requests as changed by the
		// two interceptors before it.
		return new OkHttpClient.Builder()
				.addInterceptor(new ForbiddenInterceptor())
				.addInterceptor(new VelvotiaHeaderInterceptor())
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
				.connectTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.build();
	}

	public static ServerInterface getInstance() {
		// GeneralData: "data_content" is kept as raw text, or as JSON text when it is not a primitive
		JsonDeserializer<GeneralData> deserializer = (response, type, ctx) -> {
			// Recreated on every getInstance call but used only when the Gson is first built; a
			// data_content of "abc" gives abc, while {"a":1} gives the JSON text {"a":1}.
			JsonObject json = response.getAsJsonObject();
			String dataName = json.get("data_name").getAsString();
			JsonElement dataContentJson = json.get("data_content");
			String dataContent = dataContentJson.isJsonPrimitive() ? dataContentJson.getAsString() :
					dataContentJson.toString();
			return new GeneralData(dataContent, dataName);
		};

		if (serverInstance == null) {
            if (serverGsonVelvotia == null) {
                // Snake-case naming maps a field such as requestId to request_id, and the number
                // adapters replace Gson's default handling for both primitive and boxed int,
                // double and float.
                serverGsonVelvotia = new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .registerTypeAdapter(GeneralData.class, deserializer)
                        .registerTypeAdapter(int.class, new IntTypeAdapter())
                        .registerTypeAdapter(Integer.class, new IntTypeAdapter())
                        .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                        .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                        .registerTypeAdapter(float.class, new FloatTypeAdapter())
                        .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                        .create();
            }
			OkHttpClient client = getOkHttpClient();
			// SERVER_BASE goes through localHost here rather than at assignment, so the base
			// chosen by setTestMode is redirected as well.
			serverInstance = new Retrofit.Builder()
					.client(client)
					.addConverterFactory(GsonConverterFactory.create(serverGsonVelvotia))
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.baseUrl(localHost(SERVER_BASE))
					.build()
					.create(ServerInterface.class);
		}
		return serverInstance;
	}

    public static PoEditorInterface getPoeditorInstance() {
        if (poEditorInterface != null) {
            return poEditorInterface;
        }

		// Lenient parsing lets this Gson accept JSON that strict mode would reject.
		serverGsonPOEditor = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.setLenient()
				.create();

		// Only a logger is added, and OkHttp's default timeouts apply.
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
				.build();

        poEditorInterface = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(serverGsonPOEditor))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(localHost(POEDITOR_SERVER_BASE))
                .build()
                .create(PoEditorInterface.class);

        return poEditorInterface;
    }

    public static EmployeePortalInterface getEmployeePortalInstance() {
        if (employeePortalInterface != null) {
            return employeePortalInterface;
        }

        serverGsonEmployeePortal = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setLenient()
                .create();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL is fixed and not passed through localHost, so backend.url does not affect
        // this client, and no interceptors are added.
        employeePortalInterface = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(serverGsonEmployeePortal))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://localhost/")
                .build()
                .create(EmployeePortalInterface.class);

        return employeePortalInterface;
    }

}
