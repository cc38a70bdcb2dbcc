/*
 * Sends requests to a server over raw TCP sockets and turns the replies into results for a
 * ResponseListener. A single shared instance is built from a header-config string and a service
 * list. loadConfig fills the static header layout (fieldNames order, fieldSizes, totalLength) that
 * buildRequest and parseResponse both walk, so it must run before either static helper is used.
 * Each connectAndSend call opens its own socket on a new thread, writes an encoded SendPacket, and
 * passes either the parsed ReceivePacket or an error-wrapped HttpResponse to the listener. Host
 * and port tables depend on NetworkErrorMessageUtil.useHttps.
 */
package app.net;

import android.content.Context;
import android.util.Log;

import errors.ServiceException;

import app.sollaria.LogManager;

import packet.ReceivePacket;
import packet.SendPacket;

import app.net.HttpResponse;
import app.network.NetworkErrorMessageUtil;

import util.ByteUtil;
import util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class NetManager {

    public static NetManager instance = null;
    /**
     * Creates the instance only on the first call. Later calls return the existing object and
     * ignore their arguments, so the first configuration stays in effect.
     */
    public static NetManager getInstance(Context context, String headerString, String[] serviceList) {
        if (instance == null) {
            instance = new NetManager(context, headerString, serviceList);
        }
        return instance;
    }

    public final String logTag = getClass().getSimpleName();

    private static final String PACKET_ID_NAME = "TR_CODE";
    private static final String SECURITY_NAME = "SEC";
    private static final String RESULT_NAME = "RET_CODE";
    private static final String LENGTH_NAME = "DATA_LEN";
    /**
     * Key passed to SendPacket.toBytes for outgoing packets and to CryptoUtil.decrypt for secure
     * bodies.
     */
    private static final String HEADER_KEY = "YOUR_AES_KEY_16B";

    private static final String BASE_URL_HTTP = "http://";
    private static final String BASE_URL_HTTPS = "https://";
    private static final String BASE_URL_HTTPS_DEV1 = "web.service.example";
    private static final String BASE_URL_HTTPS_REAL = "api.partner.example";
    public static String getBaseUrl() {
        // The scheme and the host are both chosen by the same useHttps flag. Only the text before
        // the first '|' is kept; since neither host string contains '|', the split returns the
        // whole host.
        String result = (NetworkErrorMessageUtil.useHttps ? BASE_URL_HTTPS : BASE_URL_HTTP) + (NetworkErrorMessageUtil.useHttps ? BASE_URL_HTTPS_DEV1 : BASE_URL_HTTPS_REAL).split("\\|")[0];
        return result;
    }

    public static String getServerUrl() {
        return "http://web.service.example:20310";
    }

    /**
     * Splitting on '|' gives one array element per entry, so case 2 yields two "9090" entries
     * while cases 0 and 1 yield a single host. Any index outside 0 to 4 returns null.
     */
    public static String[] getServerAddresses(int serviceId) {
        switch (serviceId) {
            case 0:
                return (NetworkErrorMessageUtil.useHttps ? "web.service.example" : "api.partner.example").split("[|]");
            case 1:
                return (NetworkErrorMessageUtil.useHttps ? "app.service.example" : "api.partner.example").split("[|]");
            case 2:

                return ("9090|9090").split("[|]");
            case 3:

                return ("7070|7070").split("[|]");
            case 4:
                return (NetworkErrorMessageUtil.useHttps ? "safetypush|safetypush" : "metropush|metropush").split("[|]");
        }
        return null;
    }

    /**
     * Neither string contains '|', so this is always a one-element array. connectAndSend indexes
     * it with the service number.
     */
    public static String[] getDefaultPorts() {
        return (NetworkErrorMessageUtil.useHttps ? "20301" : "20100").split("[|]");
    }

    /**
     * Read timeout in milliseconds, applied with setSoTimeout after connecting: 30000 ms means
     * each blocking read waits up to 30 s.
     */
    public final int readTimeout = 30000;

    public String[] serverHosts;
    public String[] serverPorts;

    public static LogManager logger = null;

    public Context context;
    public int connectTimeout;

    /**
     * Maps a header field name to its byte width. It is static so the static helpers can read it,
     * and it is shared by every instance.
     */
    public static Hashtable fieldSizes;
    /**
     * Keeps the header field names in configured order; parseResponse relies on this order to
     * compute offsets.
     */
    public static ArrayList fieldNames;
    /**
     * Sum of all configured field widths; parseResponse reads exactly this many header bytes.
     */
    public static int totalLength;

    /**
     * Maps a packet id to a Hashtable holding SEND and RECEIVE layouts, plus LOOP_KEY and TEIL
     * when they are configured.
     */
    public Hashtable services;

    public NetManager(Context context, String headerString, String[] serviceList) {

        // The static logger is set before loadConfig so the worker threads can reach it through
        // getLogger.
        logger = LogManager.getInstance(context);
        loadConfig(context, headerString, serviceList);
    }

    /**
     * Walks fieldNames in order and advances offset by each width, so each field is read at its
     * cumulative position. Example: with TR_CODE;2,SEC;1,RET_CODE;4,DATA_LEN;2, SEC is byte 2,
     * RET_CODE spans bytes 3 to 6, and DATA_LEN spans bytes 7 to 8.
     */
    public static final byte[] parseResponse(Context context, InputStream input) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, ServiceException {

        // Stays -1 when no DATA_LEN field is configured, and readResponse then throws IOException.
        int length = -1;
        int resultCode = 0;
        boolean security = false;
        byte[] header = NetManager.readResponse(input, totalLength, false);
        int offset = 0;
        Iterator it = fieldNames.iterator();
        while (it.hasNext()) {
            String name = (String)it.next();
            int size = ((Integer)fieldSizes.get(name)).intValue();
            if (name.equals(SECURITY_NAME)) {
                // Only a byte value of exactly 1 marks the body as encrypted.
                security = (header[offset] == 1);
            }
            else if (name.equals(RESULT_NAME)) {
                try{
                    new StringBuilder().append(">> ").append(name).append(" ").append(header).append(" , ").append(offset).append(" , ").append(size).toString();

                    // The result code is ASCII digits whose padding is trimmed off. Text that is
                    // not a number falls through to code 99 in the catch.
                    resultCode = Integer.parseInt(new String(header,offset,size).trim());

                    new StringBuilder().append("returnCode >> ").append(resultCode).append("").toString();
                }catch(NumberFormatException e) {
                    Log.e("NetManager","에러 >> "+e.toString());

                    resultCode = 99;
                }
            }
            else if (name.equals(LENGTH_NAME)) {
                // The body length is the big-endian integer formed from the DATA_LEN bytes.
                length = ByteUtil.bytesToInt(ByteUtil.readBytes(ByteOrder.BIG_ENDIAN, header, offset, size));
            }
            offset+=size;
        }

        // The body is read even when the result code is an error, so the declared bytes are
        // drained from the stream before the ServiceException is thrown.
        byte[] body = NetManager.readResponse(input, length, security);

        if (resultCode != 0) {
            throw new ServiceException(context, resultCode);
        }

        return body;
    }


    /**
     * Reads up to dataLength bytes. Each read requests at most the remaining count, so it never
     * reads past this message. Example: 5000 bytes arrive in 2048-byte chunks, with a final
     * request of 904. With dataLength 0, the zero-length buffer makes read return 0 and the loop
     * exits, giving an empty array.
     */
    public static byte[] readResponse(InputStream input, int dataLength, boolean secure) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        if (dataLength < 0) {
            throw new IOException("Invalid data length: " + dataLength);
        }

        long start= System.currentTimeMillis();
        // Buffers under 1024 bytes are sized exactly; larger lengths reuse a 2048-byte chunk
        // buffer.
        byte[] buf = null;
        if (dataLength < 1024)
            buf = new byte[dataLength];
        else
            buf = new byte[2048];

        ByteArrayOutputStream ret = null;
        try{
            ret = new ByteArrayOutputStream();
            int read = 0;
            while (true) {
                int readed = input.read(buf, 0, Math.min(buf.length, dataLength - read));
                // If the stream ends after some bytes have arrived, the partial data is returned;
                // only an end before any data throws.
                if(readed == -1){
                    // nothing arrived: the connection closed early
                    if(read == 0) throw new IOException("Connection closed before data arrived");
                    break;
                }

                ret.write(buf, 0, readed);
                read += readed;

                if (read >= dataLength) {
                    break;
                }
            }

            new StringBuilder().append("## receive time : ").append(System.currentTimeMillis()-start).append(", receive lenght : ").append(ret.toByteArray().length).toString();

            // When the body is marked secure, the collected bytes are decrypted as a whole with
            // HEADER_KEY, and the plaintext is returned in place of the raw bytes.
            if (secure)
            {
                buf = CryptoUtil.decrypt(HEADER_KEY, ret.toByteArray());

                return buf;
            }
        }catch(NullPointerException e){
            Log.w("NetManager","error 360 "+e.toString());
        }finally{
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // works below.
            if (ret != null) ret.close();
        }

        return ret.toByteArray();
    }

    /**
     * Writes TR_CODE, SEC, RET_CODE and DATA_LEN in this fixed order, each padded by PacketUtil to
     * its configured width. packetId must be a decimal number within short range, or parseShort
     * throws. length is cast to short, so 40000 becomes -25536.
     */
    public static byte[] buildRequest(String packetId, int length, boolean sec) throws IOException {
        ByteArrayOutputStream result = null;
        try {
            result = new ByteArrayOutputStream();
            result.write(PacketUtil.padBytes(((Integer)fieldSizes.get(PACKET_ID_NAME)).intValue(),
                    ByteUtil.shortToBytes(ByteOrder.BIG_ENDIAN, Short.parseShort(packetId))));
            result.write(PacketUtil.padBytes(((Integer)fieldSizes.get(SECURITY_NAME)).intValue(),
                    new byte[] { (byte)(sec ? 1 : 0) }));

            // The result code is sent as an empty string padded to its width; the server fills it
            // in on reply.
            result.write(PacketUtil.padString(((Integer)fieldSizes.get(RESULT_NAME)).intValue(),
                    ""));
            result.write(PacketUtil.padBytes(((Integer)fieldSizes.get(LENGTH_NAME)).intValue(),
                    ByteUtil.shortToBytes(ByteOrder.BIG_ENDIAN,
                            (short)length)));
            result.flush();
        }catch(NullPointerException e){
            Log.w("NetManager","error 275 "+e.toString());
        }finally{
            if (result != null) result.close();
        }

        return result.toByteArray();
    }

    public void sendRequest(int service, String packetId, Hashtable data,
                            ResponseListener listener, boolean sec) {

        connectAndSend(service, packetId, data, listener, sec);
    }

    /**
     * headerString groups are split on '|'. Group 0 holds comma-separated options, of which the
     * third is the connect timeout. Group 1 holds comma-separated name;width pairs. Example:
     * "a,b,5000|TR_CODE;2,SEC;1" gives connectTimeout 5000 and adds 3 to totalLength.
     */
    public final void loadConfig(Context context, String headerString, String[] serviceList) {
        this.context = context;
        String[] groups = headerString.split("\\|");
        String[] options = groups[0].split(",");

        // Hosts always come from service index 1, and ports come from the default list.
        serverHosts = getServerAddresses(1);
        serverPorts = getDefaultPorts();

        connectTimeout = Integer.parseInt(options[2]);
        fieldSizes = new Hashtable();
        fieldNames = new ArrayList();
        String[] packetFields = groups[1].split(",");
        int i = 0; for (int j = packetFields.length; i < j; i++) {
            String[] head = packetFields[i].split(";");
            fieldSizes.put(head[0], Integer.valueOf(Integer.parseInt(head[1])));
            fieldNames.add(head[0]);
            totalLength += Integer.parseInt(head[1]);
        }
        services = new Hashtable();
        i = 0; for (int j = serviceList.length; i < j; i++) {
            Hashtable serviceInfo = new Hashtable();
            // Each entry has the form id|send|receive, optionally followed by loopKey|teil. The
            // fifth part is read whenever a fourth exists, so these two come as a pair.
            String[] serviceGroups = serviceList[i].split("\\|");

            // A duplicate id replaces the earlier entry in services.
            services.put(serviceGroups[0], serviceInfo);
            serviceInfo.put("SEND", serviceGroups[1]);
            serviceInfo.put("RECEIVE", serviceGroups[2]);

            if (serviceGroups.length > 3) {
                serviceInfo.put("LOOP_KEY", serviceGroups[3]);
                serviceInfo.put("TEIL", serviceGroups[4]);
            }
        }
    }

    /**
     * Each call starts a new thread with its own socket, so the listener runs on that worker
     * thread, not on the caller's. packetId must be a key that loadConfig registered in services.
     */
    public final void connectAndSend(final int service, final String packetId,
                                final Hashtable data, final ResponseListener listener, final boolean sec) {

        Thread th = new Thread() {
            @Override
            public synchronized void run() {

                Socket socket = null;
                OutputStream output = null;
                InputStream input = null;
                try {
                    socket = new Socket();
                    InetSocketAddress sockaddr = new InetSocketAddress(serverHosts[service],
                            Integer.parseInt(serverPorts[service]));
                    new StringBuilder().append("serverURL : ").append(serverHosts[service]).toString();
                    new StringBuilder().append("ServerPort : ").append(serverPorts[service]).toString();
                    new StringBuilder().append("netId : ").append(packetId).toString();
                    new StringBuilder().append("sendData : ").append(data).toString();

                    getLogger().logWithTag("startConnectServer", "serverURL : " + serverHosts[service] + "ServerPort : " + serverPorts[service]+ "netId : " + packetId+ "sendData : " + data);

                    // connectTimeout comes from the header options. The read timeout is set only
                    // after the connection succeeds, and it applies to every later read on this
                    // socket.
                    socket.connect(sockaddr, connectTimeout);
                    socket.setSoTimeout(readTimeout);

                    SendPacket sendPacket = new SendPacket(packetId,(String)((Hashtable)services.get(packetId)).get("SEND"), data);

                    input = socket.getInputStream();
                    output = socket.getOutputStream();

                    // The packet is encoded with the SEND layout from services, HEADER_KEY and the
                    // sec flag.
                    output.write(sendPacket.toBytes(HEADER_KEY, sec));
                    output.flush();

                    Hashtable hashtable = (Hashtable)services.get(packetId);
                    String receiveStr = (String)hashtable.get("RECEIVE");
                    String loopKey = (String)hashtable.get("LOOP_KEY");
                    String teil = (String)hashtable.get("TEIL");

                    // ReceivePacket reads the reply straight from the socket stream, using the
                    // RECEIVE layout and the loop settings.
                    ReceivePacket receivePacket = new ReceivePacket(context, receiveStr, teil, loopKey, input);
                    listener.onResponse(packetId, receivePacket.getResponse());

                } catch (ServiceException e) {
                    Log.e(logTag , "err code: "+ e.getErrorCode()+"net 에러:: cx ?? " +e.toString());

                    getLogger().logWithTag("startConnectServer", "net 에러 cx ?? : "+e.toString());

                    // A ServiceException with code 0 reaches no listener; any other code is
                    // reported through an HttpResponse.
                    if (e.getErrorCode() != 0)
                        listener.onResponse(packetId, new HttpResponse(new ServiceException(e.getErrorCode(), e.getErrorMessage())));
                    closeSocket();
                }catch (ConnectException e1) {
                    Log.e(logTag , "connect error:: " +e1.toString());

                    getLogger().logWithTag("startConnectServer", "connect error : " + e1.toString());

                    // A refused or failed connection is reported as code 100 with the
                    // connect-error message.
                    listener.onResponse(packetId, new HttpResponse(new ServiceException(100, NetworkErrorMessageUtil.getConnectErrorMessage(context))));
                    closeSocket();
                } catch (SocketTimeoutException e1) {
                    Log.e(logTag , "socket error:: " +e1.toString());

                    getLogger().logWithTag("startConnectServer", "socket error : " + e1.toString());

                    // Timeouts are reported as code 200. Packet ids 1010 and 1000 get the
                    // connect-error text; every other id gets the generic message.
                    if(packetId.equals("1010") || packetId.equals("1000")){

                        listener.onResponse(packetId, new HttpResponse(new ServiceException(200, NetworkErrorMessageUtil.getConnectErrorMessage(context))));
                    }else{
                        listener.onResponse(packetId, new HttpResponse(new ServiceException(200, NetworkErrorMessageUtil.getErrorMessage(context))));
                    }

                    closeSocket();
                } catch (IOException | InvalidAlgorithmParameterException | NoSuchProviderException
                        | InvalidKeyException | BadPaddingException | IllegalBlockSizeException
                        | NoSuchAlgorithmException | NoSuchPaddingException e2) {
                    Log.e(logTag , "net 에러:: " +e2.toString());

                    getLogger().logWithTag("startConnectServer", "net error : " + e2.toString());

                    // Any other I/O or crypto failure is reported with an empty code and the
                    // generic error message.
                    listener.onResponse(packetId, new HttpResponse(new ServiceException("", NetworkErrorMessageUtil.getErrorMessage(context))));
                    closeSocket();
                } finally {

                    // Input, output and socket are closed in separate try blocks, so a failure
                    // closing one still lets the others close.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e(logTag , getClass().getSimpleName() + " IOException Error!! ");
                            getLogger().logWithTag("startConnectServer", "IOException input Error : " + e.toString());
                        }
                    }

                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            Log.e(logTag , getClass().getSimpleName() + " IOException output Error!! ");
                            getLogger().logWithTag("startConnectServer", "IOException Error : " + e.toString());
                        }
                    }

                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e(logTag , getClass().getSimpleName() + " IOException Error!! ");
                            getLogger().logWithTag("startConnectServer", "IOException socket Error : " + e.toString());
                        }
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Closes the instance-level socket field if it is set, then clears it so a repeat call does
     * nothing. An IOException is logged, not thrown.
     */
    public final void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            Log.e(logTag , getClass().getSimpleName() + " IOException Error!! ");
        }
    }

    public Socket socket;

    /**
     * Returns the static logger set by the constructor; it is null until the first NetManager has
     * been constructed.
     */
    public static LogManager getLogger() {
        return logger;
    }
}
