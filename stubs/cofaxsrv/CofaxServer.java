/*
 * Stand-in for the CoFax fax server, which the program reaches only through its shared folder
 * (option COFAXPATH, cofax.CofaxSesBean):
 *  - send/<id>.cfx, a fax to send: a line "TO:<number>", then the document in Base64. The server sends it
 *    (the number must be 3 to 20 digits), leaves what went down the line in line/<number>.fax, writes
 *    status/<id>.sta ("3" sent, or "2<TAB>reason") and removes the job;
 *  - receive/<sender's number>_<time>.tif: the faxes that came in (see receive).
 * Files are written as .tmp and then renamed. Run alone: java cofaxsrv.CofaxServer [folder] (default target/cofax).
 */
package cofaxsrv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class CofaxServer implements Runnable {

	private final File dir;

	private volatile boolean running = true;

	public CofaxServer(File dir) {
		this.dir = dir;
		for (String sub : new String[] { "send", "status", "receive", "line" }) new File(dir, sub).mkdirs();
	}

	public void run() {
		while (running) {
			try {
				File[] jobs = new File(dir, "send").listFiles((d, name) -> name.endsWith(".cfx"));
				for (File job : jobs) send(job);
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stop() {
		running = false;
	}

	private void send(File job) throws Exception {
		String[] cfx = new String(Files.readAllBytes(job.toPath()), "UTF-8").split("\n", 2);
		String num = cfx[0].replaceFirst("^TO:", "").trim();
		String status = "2\t空号";
		if (num.matches("\\d{3,20}")) {
			write(new File(dir, "line/" + num + ".fax"), Base64.getMimeDecoder().decode(cfx.length > 1 ? cfx[1].trim() : ""));
			status = "3";
		}
		write(new File(dir, "status/" + job.getName().replaceAll("\\.cfx$", ".sta")), status.getBytes("UTF-8"));
		Files.delete(job.toPath());
	}

	/** a fax from number comes in */
	public void receive(String from, byte[] fax) throws Exception {
		write(new File(dir, "receive/" + from + "_" + System.currentTimeMillis() + ".tif"), fax);
	}

	private static void write(File file, byte[] data) throws Exception {
		File tmp = new File(file.getPath() + ".tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void main(String[] args) {
		new Thread(new CofaxServer(new File(args.length > 0 ? args[0] : "target/cofax"))).start();
	}
}
