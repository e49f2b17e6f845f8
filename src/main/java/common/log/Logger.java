package common.log;

import common.utils.ConstTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志写入类.
 *
 */
public class Logger {
    /**
     * 定义 错误 的 日志记录 级别 常量.
     */
    public static final String ERROR 		= "ERROR";
    
    /**
     * 定义 警告 的 日志记录 级别 常量.
     */
    public static final String WARNING 		= "WARNING";
    
    /**
     * 定义 信息 的 日志记录 级别 常量.
     */
    public static final String INFO 		= "INFO";
    
    /**
     * 定义 配置,也是信息 的 日志记录 级别 常量.
     */
    public static final String CONFIG 		= "CONFIG";
    
    /**
     * 定义 粗略细节,也是信息 的 日志记录 级别 常量.
     */
    public static final String FINE 		= "FINE";
    
    /**
     * 定义 较为详细的细节,也是信息 的 日志记录 级别 常量.
     */
    public static final String FINER 		= "FINER";
    
    /**
     * 定义 非常详细的细节,也是信息 的 日志记录 级别 常量.
     */
    public static final String FINEST 		= "FINEST";
    
    /**
     * 日志文件的编码.
     */
    public static final String FILE_ENCODE 	= "GBK";

    /** 日志队列. */
    private static Queue<String> queue = new ConcurrentLinkedQueue<String>();

    /**
     * 日志的输出流.
     */
    private static PrintWriter logWriter = null;

    /**
     * 同步使用的锁.
     */
    private static ReentrantLock fileLock = new ReentrantLock();

    /**
     * 定义了用于输出日志时的日期格式.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd\tHH:mm:ss:SSS");

    /**
     * 日志文件名格式.
     */
    static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM");

    /**
     * 日志文件的路径.
     */
    static String logFileName = File.separatorChar + dateFormat2.format(new Date()) + ".log";

    /**
     * 将日志写入到文件中.
     *
     * @param inLogLevel 日志纪录级别
     * @param inClientIP 客户端IP
     * @param inUserID 记录日志时的用户ID
     * @param inMenu 记录日志时的菜单ID
     * @param inMethodName 记录日志时的方法名
     * @param inMessage 日志描述内容
     */
    private static void writeFile(String inLogLevel, String inClientIP, String inUserID,
            String inMenu, String inMethodName, String inMessage) {

        StringBuilder logMsg = new StringBuilder();

        // Messages longer than 1024 characters are cut to their first 1024.
        if (inMessage != null && inMessage.length() > 1024) {
            inMessage = inMessage.substring(0, 1024);
        }

        if (inClientIP == null || inClientIP.equals("")) {
            inClientIP = ConstTable.UNKNOW_IP;
        }

        if (inUserID == null || inUserID.equals("")) {
            inUserID = ConstTable.UNKNOW_USER;
        }

        if (inMenu == null || inMenu.equals("")) {
            inMenu = ConstTable.UNKNOW_MENU;
        }

        if (inMethodName == null || inMethodName.equals("")) {
            inMethodName = ConstTable.UNKNOW_METHOD;
        }

        // Builds one tab-separated line: timestamp, level, IP, user, menu, method, message. A null
        // message is appended as the text "null".
        logMsg.append(dateFormat.format(new Date())).append("\t").append(inLogLevel)
        	.append("\t").append(inClientIP).append("\t").append(inUserID)
        	.append("\t").append(inMenu).append("\t").append(inMethodName)
        	.append("\t").append(inMessage);

        writeTheLog(logMsg.toString());
    }

    /**
     * 将单条日志字符串写入到文件，如果对方正在工作，则记录在队列中，等待系统空闲的时候去记录.
     * 
     * @param logMsg 单条日志信息
     */
    private static final void writeTheLog(String logMsg) {
        // Does not block. If another thread holds the lock, the line is queued, and it is written
        // only when a later call obtains the lock.
        if (fileLock.tryLock()) {
            try {
                if (logWriter == null) {
                    // The file is opened lazily, in append mode and GBK. Its name is fixed at
                    // class load from the year and month, and it starts with the separator, so it
                    // resolves against the filesystem root. A long-running process keeps writing
                    // to the month it started in.
                    logWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(logFileName, true), FILE_ENCODE)));
                }
                
                StringBuilder tmpBuilder = new StringBuilder();
                // Queued lines are drained first, so they come before the current line in the
                // file.
                while (Logger.queue.peek() != null) {
                    tmpBuilder.append(Logger.queue.poll()).append("\n");
                }

                // The builder already ends in "\n" and println adds another line break, so each
                // batch is followed by an empty line.
                logWriter.println(tmpBuilder.append(logMsg).append("\n"));
                logWriter.flush();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                
                if (logWriter != null) {
                    logWriter.close();
                }

                logWriter = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();

                if (logWriter != null) {
                    logWriter.close();
                }

                logWriter = null;
            } finally {
            	fileLock.unlock();
            }
        } else {
            Logger.queue.add(logMsg);
        }
    }

    /**
     * Runs only if some Logger instance is collected. It closes the writer shared by all
     * instances, and the next write reopens it.
     */
    @Override
    protected void finalize() throws Throwable {
        if (logWriter != null) {
            logWriter.close();
        }
        logWriter = null;
        super.finalize();
    }

    /**
     * 根据不同的日志记录级别，记录日志到文件.
     * @param inLogLevel 日志纪录级别
     * @param inClientIP 客户端IP
     * @param inUserID 记录日志时的用户ID
     * @param inMenu 记录日志时的菜单ID名
     * @param inMethodName 记录日志时的方法名
     * @param inMessage 日志描述内容
     */
    public void writeLog(String inLogLevel, String inClientIP, String inUserID,
            String inMenu, String inMethodName, String inMessage) {

        // Instance methods delegate to static state, so all Logger instances share one file,
        // writer and queue.
        writeFile(inLogLevel, inClientIP, inUserID, inMenu, inMethodName, inMessage);
    }

    /**
     * 调用writeLog()<br>
     * 为了更方便使用，设置好了日志记录级别.
     * @param inClientIP 客户端IP
     * @param inUserID 记录日志时的用户ID
     * @param inMenu 记录日志时的菜单ID名
     * @param inMethodName 记录日志时的方法名
     */
    public void writeEndLog(String inClientIP, String inUserID, String inMenu,
            String inMethodName) {

        // The end and start messages differ only in their trailing spaces: two here, three in
        // writeStartLog.
        writeLog(Logger.FINE, inClientIP, inUserID, inMenu, inMethodName,
                "  " + inMethodName + "  ");
    }

    /**
     * 用户登出时，记录日志.
     * @param inClientIP 客户端IP
     * @param inUserID 登出的用户ID
     */
    public void writeLogoutLog(String inClientIP, String inUserID) {
        // Logout and login messages likewise differ only in their trailing spaces: two here, three
        // in writeLoginLog.
        writeLog(Logger.FINE, inClientIP, inUserID, "", "", // 记录日志时的菜单ID、方法名为""
                "  " + inUserID + "  ");
    }

    /**
     * 调用writeLog()<br>
     * 为了更方便使用，设置好了日志记录级别.
     * @param inClientIP 客户端IP
     * @param inUserID 记录日志时的用户ID
     * @param inMenu 记录日志时的菜单ID名
     * @param inMethodName 记录日志时的方法名
     */
    public void writeStartLog(String inClientIP, String inUserID, String inMenu,
            String inMethodName) {

        writeLog(Logger.FINE, inClientIP, inUserID, inMenu, inMethodName,
                "  " + inMethodName + "   ");
    }

    /**
     * 用户登录时，记录日志.
     * @param inClientIP 客户端IP
     * @param inUserID 登录的用户ID
     */
    public void writeLoginLog(String inClientIP, String inUserID) {

        writeLog(Logger.FINE, inClientIP, inUserID, "", "", // 记录日志时的菜单ID、方法名为""
                "  " + inUserID + "   ");
    }
}
