/*
 * Sends account, profile and order requests to a remote store server, each on a new background
 * thread, and reports the outcome to the Handler given at construction as an empty message whose
 * what code carries the result. Each public method packs its arguments into a map and calls one of
 * two private helpers: sendRegisterPostRequest returns the trimmed reply text, and
 * sendLoginPostRequest returns whether the reply was 1. Both helpers first write a request built
 * from the map to the base path. Only if that returns HTTP 200 do they open a second connection,
 * to an address rebuilt from the map, and read its reply.
 */
package com.app.service;

import android.content.Context;
import android.os.Handler;

import com.app.base.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SendDataToServer  implements Constant{
	/**
	 * Base address; register and login paths are formed by appending to it.
	 */
	private String url = "http://www.market.example:81/APPStore/";
	private String resumeUrl="http://www.market.example:81/APPStore/uploadanyremark";
	/**
	 * SEND_SUCCESS and SEND_FAIL are sent only by the login branch of sendDataToServer.
	 */
	public static final int SEND_SUCCESS=1;
	public static final int SEND_FAIL=17;
	private Handler handler;
	private Context context;
	
	public SendDataToServer(Handler handler, Context context) {
		this.handler=handler;
		this.context=context;
	}
	/**
	 * 修改个人信息
	 */

	public void sendResumeDataToServer(String userCode,String UUID,
			String mystar,String nickname,String remark){
		// Declared final so the anonymous Runnable below can read it on the worker thread.
		final Map<String, String> map=new HashMap<String, String>();
		map.put("productNo", userCode);
		map.put("UUID", UUID);
		map.put("mystar", mystar);
		map.put("nickname", nickname);
		map.put("remark", remark);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A non-200 reply makes the helper return null, so the equals call below
					// throws and the catch sends SERVER_ERROR.
					String data= sendRegisterPostRequest(map, resumeUrl, "utf-8");
					// Known replies map to codes: "99" to 99, "0" to RESUME_SUCCESS, "false" to 1,
					// "100" to 100. Any other reply sends no message.
					if (data.equals("99")) {
						handler.sendEmptyMessage(99);
					}else if(data.equals("0")){
						handler.sendEmptyMessage(RESUME_SUCCESS);
					}else if (data.equals("false")) {
						handler.sendEmptyMessage(1);
					}else if(data.equals("100")){
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SERVER_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * 订单与账户相关请求
	 */
	public void sendIsBuyDataToServer(String productNo
		,String UUID,String regpwd, final String req,String pwdAgain){
		final Map<String, String> map=new HashMap<String, String>();
		map.put("productNo", productNo);
		map.put("UUID", UUID);
		map.put("regpwd", regpwd);
		map.put("req", req);
		// The pay password is added only when given, so the helper can tell whether to include it
		// for ordercheck.
		if (pwdAgain!=null) {
			map.put("paypwd", pwdAgain);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data= sendRegisterPostRequest(map,"http://www.market.example:81/APPStore/orderapp" , "utf-8");
					// For queryaccount the reply is either -1 or a decimal balance that is passed
					// back as the what code.
					if (req.equals("queryaccount")) {
						if (data.equals("-1")) {
							handler.sendEmptyMessage(-1);
						}else {
							// The balance is sent in hundredths as an int. For example, "12.5"
							// becomes 1250.0 after scaling and rounding, and the message code is
							// 1250.
							double dataD=Double.parseDouble(data);
							dataD=Math.round(dataD*100);
							Double dataD1=new Double(dataD);
							int dataInt=dataD1.intValue();
							handler.sendEmptyMessage(dataInt);
						}
					}else if (data.equals("0")) {
						handler.sendEmptyMessage(0);
					}else if(data.equals("102")){
						handler.sendEmptyMessage(102);
					}else if (data.equals("600")) {
						handler.sendEmptyMessage(600);
					}else if(data.equals("601")){
						handler.sendEmptyMessage(601);
					}else if(data.equals("602")){
						handler.sendEmptyMessage(602);
					}else if(data.equals("603")){
						handler.sendEmptyMessage(603);
					}else if(data.equals("604")){
						handler.sendEmptyMessage(604);
					}else if(data.equals("605")){
						handler.sendEmptyMessage(605);
					}else if(data.equals("606")){
						handler.sendEmptyMessage(606);
					}else if(data.equals("607")){
						handler.sendEmptyMessage(607);
					}else if(data.equals("608")){
						handler.sendEmptyMessage(608);
					}else if(data.equals("609")){
						handler.sendEmptyMessage(609);
					}else if(data.equals("610")){
						handler.sendEmptyMessage(610);
					}else if(data.equals("611")){
						handler.sendEmptyMessage(611);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Balance queries report BALANCE_OF_ERROR on failure so the caller can tell
					// them apart from other order errors.
					handler.sendEmptyMessage(req.equals("queryaccount") ? BALANCE_OF_ERROR : SERVER_ERROR);
				}
			}
		}).start();
	}
	
	public void sendDataToServer(String name, String pwd, String email){
		Map<String, String> map=new HashMap<String, String>();
		map.put("name", name);
		map.put("pwd", pwd);
		// A non-null email selects registration. Otherwise the same name and pwd map is used for
		// login.
		if (email != null) {
			map.put("email", email);
			final String registUrl=url+"RegistDevice/2";
			final Map<String, String> params=map;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String data= sendRegisterPostRequest(params, registUrl, "utf-8");
						if (data.equals("0")) {
							handler.sendEmptyMessage(REGISTER_SUCCESS);
						}else if (data.equals("99")) {
							handler.sendEmptyMessage(REGISTER_ILLEGAL);
						}else if(data.equals("501")){
							handler.sendEmptyMessage(REGISTER_RE_UASENAME);
						}else if(data.equals("502")){
							handler.sendEmptyMessage(REGISTER_NO_DEVICE);
						}else if(data.equals("503")){
							handler.sendEmptyMessage(REGISTER_ERROR_PASSWORD);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SERVER_ERROR);
					}
				}
			}).start();
		}else {
			final String loginUrl=url+"login";
			final Map<String, String> params=map;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (sendLoginPostRequest(params, loginUrl, "utf-8")) {
							handler.sendEmptyMessage(SEND_SUCCESS);
						}
						else {
							handler.sendEmptyMessage(SEND_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SEND_FAIL);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 发送对应的请求
	 * @param path 请求的路径
	 * @param param 请求的参数
	 * @param encoding 请求的编码
	 * @return 服务器返回的字符串，响应码不是200时为null
	 * @throws Exception
	 */
	private String sendRegisterPostRequest(Map<String, String> param, String path, String encoding) throws Exception{
		StringBuffer sb=new StringBuffer(path);
		// The profile and order endpoints get a query string, for example path?productNo=a&UUID=b.
		// Null values become empty strings. Pair order follows HashMap iteration.
		if(path.equals(resumeUrl) || path.equals("http://www.market.example:81/APPStore/orderapp") ){
			sb.append("?");
			for (Map.Entry<String, String> entry : param.entrySet()) {
				sb.append(entry.getKey()+"=");
				if(entry.getValue()==null){
					sb.append(URLEncoder.encode("", encoding));
				}else{
					sb.append(URLEncoder.encode(entry.getValue(), encoding));
				}
				sb.append("&");//一定要有，不然参数没办法隔开
			}
			sb.deleteCharAt(sb.length()-1);//删除末尾多余的&
		}else{
			// Other paths get each encoded value as a path segment, in HashMap iteration order.
			// The trailing slash is then removed.
			if (!path.equals("") & !param.isEmpty()) {
				sb.append("/");
				for (Map.Entry<String, String> entry : param.entrySet()) {
					sb.append(URLEncoder.encode(entry.getValue(), encoding));//参数值按encoding编码
					sb.append("/");
				}
				sb.deleteCharAt(sb.length()-1);
			}
		}
		// Encoded with the platform default charset and written as the body to the plain path, not
		// to the built string.
		byte[]  data=sb.toString().getBytes();
		URL url=new URL(path);
		HttpURLConnection conn= (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		conn.setDoOutput(true);//打开输出流
		OutputStream outputStream=conn.getOutputStream();
		outputStream.write(data);
		outputStream.flush();//写了数据之后刷新
		String outString=null;//服务器返回的信息
		// On 200 a second address is built from the map, and its reply becomes the result.
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
			String name=param.get("name");
			String pass=param.get("pwd");
			String email=param.get("email");
			String username=param.get("productNo");
			String uuid=param.get("UUID");
			String starNum=param.get("mystar");
			String resumeName=param.get("nickname");
			String remark=param.get("remark");
			String regpwd=param.get("regpwd");
			// Reads the same "pwd" key as pass.
			String pwdAgain=param.get("pwd");
			String req=param.get("req");
			String payPwd=param.get("paypwd");
			URL url2 = null;
			// Login or registration: pass is set and no req is present. The email's @ is replaced
			// by %20 before it is placed in the path.
			if (pass!=null & req==null) {
				if (email!=null) {
					email = email.replace("@", "%20");
					url2 = new URL(url + "/" + name  + "/" + email + "/" + pass);
				}else {
					url2 = new URL(url + "/" + name  + "/" + pass);
				} 
			}
			// A nickname marks a profile update. Only nickname and remark are URL-encoded here;
			// the other values are inserted as they are.
			if (resumeName!=null) {
				url2 = new URL(resumeUrl+"?productNo="+username+"&UUID="+uuid+"&mystar="+starNum+"&nickname="+URLEncoder.encode(resumeName, encoding)+"&remark="+URLEncoder.encode(remark, encoding));
			}
			// Order requests rebuild the query from the map. The recharge branch assigns no
			// address.
			if (req!=null) {
				if (req.equals("ordercheck")) {
					if (payPwd!=null) {
						url2=new URL(path+"?productNo="+username+"&UUID="+uuid+"&regpwd="+regpwd+"&req="+req+"&paypwd="+payPwd);
					}else {
						url2=new URL(path+"?productNo="+username+"&UUID="+uuid+"&regpwd="+regpwd+"&req="+req);
					}
				}else if (req.equals("recharge")) {
					// recharge 不生成请求地址
				}else if (req.equals("setorderpwd")) {
						url2=new URL(path+"?productNo="+username+"&UUID="+uuid+"&regpwd="+regpwd+"&req="+req+"&paypwd="+payPwd);
				}else if (req.equals("order")) {
					url2=new URL(path+"?productNo="+username+"&UUID="+uuid+"&regpwd="+regpwd+"&req="+req+"&paypwd="+payPwd);
				}else if (req.equals("queryaccount")) {
					url2=new URL(path+"?productNo="+username+"&UUID="+uuid+"&regpwd="+regpwd+"&req="+req+"&paypwd="+payPwd);
				}
			}
			// The second connection uses the default method, and its body is read line by line.
			HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
			conn2.connect();
			InputStream inputStream = conn2.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuilder datasb = new StringBuilder();
			try {
				String dataline = null;
				while ((dataline = reader.readLine()) != null) {
					// Lines are joined with newlines. The trim below removes the trailing one, so
					// callers can compare against exact codes such as "0".
					datasb.append(dataline + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// Closed in finally, so a read error still releases the stream and keeps
					// whatever text was read.
					inputStream.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
			outString=datasb.toString().trim();
		}
		return outString;
	}
	/**
	 * 发送登录请求，服务器返回1时登录成功
	 * @param param 参数
	 * @param path 请求连接路径
	 * @param encoding 编码
	 * @return 登录是否成功
	 * @throws Exception
	 */
	private boolean sendLoginPostRequest(Map<String, String> param, String path, String encoding) throws Exception{
		StringBuffer sb=new StringBuffer(path);
		// Builds the same slash-separated form of encoded values as the non-query branch above.
		if (!path.equals("") & !param.isEmpty()) {
			sb.append("/");
			for (Map.Entry<String, String> entry : param.entrySet()) {
				sb.append(URLEncoder.encode(entry.getValue(), encoding));//参数值按encoding编码
				sb.append("/");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		byte[]  data=sb.toString().getBytes();
		URL url=new URL(path);
		HttpURLConnection conn= (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// Unlike the other helper, this sets POST.
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);//打开输出流
		OutputStream outputStream=conn.getOutputStream();
		outputStream.write(data);
		outputStream.flush();//写了数据之后刷新
		if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
			String name=param.get("name");
			String pass=param.get("pwd");
			String email=param.get("email");
			URL url2 = null;
			if (email!=null) {
				// Here the email's @ is replaced by &, unlike the %20 used in
				// sendRegisterPostRequest.
				email = email.replace("@", "&");
				url2 = new URL(url + "/" + name  + "/" + email + "/" + pass);
			}else {
				url2 = new URL(url + "/" + name  + "/" + pass);
			} 
			HttpURLConnection conn2 = (HttpURLConnection) url2.openConnection();
			conn2.connect();
			InputStream inputStream = conn2.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuilder datasb = new StringBuilder();
			try {
				String dataline = null;
				while ((dataline = reader.readLine()) != null) {
					datasb.append(dataline + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Success requires the trimmed reply to be exactly "1". For example, "1\n" passes and
			// "01" fails.
			if (datasb.toString().trim().equals("1")) {
				return true;
			}
		}
		// Reached on a non-200 first response or on any reply other than "1".
		return false;
	}
	
}
