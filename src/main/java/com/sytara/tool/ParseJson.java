/*
 * Does two independent jobs that share static state. resolve reads google-services.json from the
 * assets and copies six Firebase settings into a static map that it returns. parseXMl downloads an
 * XML host list from LP_Host.URLconfig on a new thread, resuming a partial download from an offset
 * kept in a temp file, then overwrites LP_Host's host fields from its url elements. Neither method
 * reports failure to the caller: exceptions are printed and the previous map contents or host
 * values stay as they were.
 */
package com.sytara.tool;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseJson {
	/**
	 * resolve returns this same map object on every call; keys are overwritten on each successful
	 * parse and are never cleared here.
	 */
	private static HashMap<String, String> hashMap = new HashMap<String, String>();
	private static URL url;
	/**
	 * Static so the download thread can use them: start is the resume offset (0 until it is read
	 * from the temp file) and end is the last byte index to request.
	 */
	private static int start, end;

	public static HashMap<String, String> resolve(Context context) {
		try {
			  InputStream is = context.getResources().getAssets().open("google-services.json");
			    ByteArrayOutputStream o = new ByteArrayOutputStream();
			    byte[] buf = new byte[1024];
				for (int n; (n=is.read(buf))!=-1;) {
					o.write(buf,0,n);
				}
				o.flush();
				// ISO-8859-1 maps each byte to exactly one char, so the length logged below equals
				// the asset's byte count.
				String servicesJson = new String(o.toByteArray(),"ISO-8859-1");
				o.close();
				is.close();
				Log.v("URL", "google-services.json length: " + servicesJson.length());
				createHashMap(servicesJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	// 将google-services.json中的配置添加到hashmap
	private static void createHashMap(String servicesJson) throws Exception {
		// Only the first entry of the client and api_key arrays is read; getJSONObject and
		// getString throw JSONException when a key is missing, which resolve catches.
		JSONObject jo = new JSONObject(servicesJson);
		JSONObject projectinfo = jo.getJSONObject("project_info");
		JSONObject client = jo.getJSONArray("client").getJSONObject(0);
		JSONObject api = client.getJSONArray("api_key").getJSONObject(0);

		hashMap.put("ProjectId", projectinfo.getString("project_id"));
		hashMap.put("ApiKey", api.getString("current_key"));
		hashMap.put("ApplicationId", client.getJSONObject("client_info")
				.getString("mobilesdk_app_id"));
		hashMap.put("DatabaseUrl", projectinfo.getString("firebase_url"));
		hashMap.put("GcmSenderId", projectinfo.getString("project_number"));
		hashMap.put("StorageBucket", projectinfo.getString("storage_bucket"));

	}
	public static void parseXMl(final Context context){
		// All network I/O runs on a new thread, so parseXMl returns at once and the LP_Host fields
		// change later, with no callback to say when.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					url= new URL(LP_Host.URLconfig);
					// This first connection only checks for 200 and reads Content-Length; it is
					// disconnected before any body is read.
					HttpsURLConnection huc1 = (HttpsURLConnection) url.openConnection();
					huc1.setConnectTimeout(5*1000);
					huc1.setReadTimeout(20*1000);
					huc1.setRequestMethod("GET");
					huc1.setRequestProperty("Accept-Encoding","identity");

					try {
						huc1.setSSLSocketFactory(new TLSSocketFactory());
					} catch (KeyManagementException e) {
						e.printStackTrace();
						Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					if(huc1.getResponseCode() == HttpsURLConnection.HTTP_OK){
						Log.e("123",huc1.getResponseCode()+"huc1");
						int length = huc1.getContentLength();//get total bytes.
						huc1.disconnect();
						// Sets the inclusive last byte index for the Range header. For example, a
						// length of 5000 gives bytes=start-4999. If the length is unknown (-1),
						// end becomes -2 and the range is left open (bytes=start-).
						end = length-1;
						String path = context.getFilesDir().getAbsolutePath();//get path
						String filename = getFileName(url);

						// The temp file holds only the byte offset reached so far, as decimal
						// text; its presence marks an unfinished download.
						File file = new File(path+"/temp"+filename);

						// 断点续传：临时文件中记录了已下载的字节位置
						if (file.isFile()&&file.exists()){
							if(file.length()>0 ){
								FileReader fileReader = new FileReader(file);
								BufferedReader reader = new BufferedReader(fileReader);
								String savedOffset = reader.readLine();
								// A non-numeric first line makes parseInt throw, which aborts the
								// whole run through the outer catch.
								start = Integer.parseInt(savedOffset);
								reader.close();
								fileReader.close();

							}
						}

						//Start download.
						url = new URL(LP_Host.URLconfig);
						HttpsURLConnection huc = (HttpsURLConnection) url.openConnection();
						huc.setConnectTimeout(10*1000);
						huc.setReadTimeout(20*1000);
						huc.setRequestMethod("GET");
						// With start 1200 and a length of 5000 this sends "bytes=1200-4999".
						huc.setRequestProperty("Range", "bytes=" + start + "-" + (end < 0 ? "" : end));
						huc.addRequestProperty("Accept-Encoding","identity");

						try {
							huc.setSSLSocketFactory(new TLSSocketFactory());
						} catch (KeyManagementException e) {
							e.printStackTrace();
							Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}

						huc.getResponseCode();
						// Only a 206 reply is written and parsed; a plain 200 reply, which means
						// the server ignored Range, or any other status ends the run with the
						// hosts unchanged.
						if(huc.getResponseCode() == HttpsURLConnection.HTTP_PARTIAL){
							RandomAccessFile raf = new RandomAccessFile( path+"/"+filename, "rwd");
							// Writing begins at the resume offset, so earlier bytes in the file
							// are kept; later ones, from an older copy, are cut off.
							raf.setLength(start);
							raf.seek(start);
							InputStream is = huc.getInputStream();

							byte b[] = new byte[1024*4];
							int len = 0, downloaded = 0;
							while ( (len = is.read(b)) != -1 ) {
								// The temp file is reopened for each chunk and written from
								// position 0 with the new absolute offset, so start 1200 plus 4096
								// bytes read writes "5296". Offsets only grow, so each write is at
								// least as long as the last and covers it fully.
								RandomAccessFile tempfile = new RandomAccessFile(path+"/temp"+filename, "rwd");
								downloaded += len;
								raf.write(b,0,len);
								tempfile.write(String.valueOf(start+downloaded).getBytes());

								tempfile.close();
							}
							raf.close();
							is.close();
							huc.disconnect();

							// Deleting the offset file marks the download as complete, so the next
							// run finds no offset to resume from.
							File fileTemp = new File(path+"/temp"+filename);
							fileTemp.delete();
							Log.d("123","删除完成");

//					    生成url文件内容
							File inputFile = new File( path+"/"+filename);
							Log.e("123",inputFile.length()+"zzz");
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
							// Entity expansion and external entities are switched off before
							// parsing; if the parser rejects a feature name, the error is only
							// printed and parsing goes on.
							dbFactory.setExpandEntityReferences(false);
							try {
								dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
							DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
							org.w3c.dom.Document doc = dBuilder.parse(inputFile);
							doc.getDocumentElement().normalize();
							System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

							// Each url element's type attribute picks an LP_Host field, and its
							// vlues attribute becomes that field's new value. Unknown types are
							// skipped, and when a type repeats, the last element wins.
							NodeList nList = doc.getElementsByTagName("url");
							for (int temp = 0; temp < nList.getLength(); temp++) {
								Node nNode = nList.item(temp);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) {
									org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
									String name = eElement.getAttribute("type");
									String vlues = eElement.getAttribute("vlues");
									if (name.equals("pay")) {
										LP_Host.payHost = vlues;
										Log.e("123",LP_Host.payHost);
									} else if (name.equals("apps")) {
										LP_Host.appsHost = vlues;
										Log.e("123",LP_Host.appsHost);
									} else if (name.equals("appsmobile")) {
										LP_Host.appsmobileHost = vlues;
										Log.e("123",LP_Host.appsmobileHost);
									} else if (name.equals("gamegift")) {
										LP_Host.gamegiftHost = vlues;
										Log.e("123",LP_Host.gamegiftHost);
									} else if (name.equals("gc")) {
										LP_Host.gcHost = vlues;
										Log.e("123",LP_Host.gcHost);
									} else if (name.equals("login")) {
										LP_Host.loginHost = vlues;
										Log.e("123",LP_Host.loginHost);
									} else if (name.equals("pay3")) {
										LP_Host.pay3Host = vlues;
										Log.e("123",LP_Host.pay3Host);
									} else if (name.equals("analyze")) {
										LP_Host.analyzeHost = vlues;
										Log.e("123",LP_Host.analyzeHost);
									} else if (name.equals("port")) {
										LP_Host.portHost = vlues;
										Log.e("123",LP_Host.portHost);
									}
								}
							}
							Log.d("host","Switching completed");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public static String getFileName(URL url){
		String filename = url.toString();
		String[] sp = filename.split("/");
		filename = sp[sp.length-1];//String substring. 
		return filename;
	}


}
