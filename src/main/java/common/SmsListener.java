package common;

import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SmsListener implements ServletContextListener {

	Timer timer = null;

	//Called when application is initialized
	public void contextInitialized(ServletContextEvent event) {
		// Daemon timer, so it does not keep the JVM alive on its own.
		timer = new Timer(true);
		event.getServletContext().log("定时器开始执行");
		//run every 30s
		timer.schedule(new SmsTask(event.getServletContext()),0,30000);
	}

	//Called when application is destroyed
	public void contextDestroyed(ServletContextEvent event) {
		timer.cancel();
		event.getServletContext().log("定时器销毁");
	}
}
