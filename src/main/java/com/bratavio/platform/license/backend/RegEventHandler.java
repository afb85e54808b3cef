package com.bratavio.platform.license.backend;

import com.bratavio.lib.logging.LogHelper;

public class RegEventHandler implements com.bratavio.java.bus.Handler2 {
	private static final RegEventHandler instance = new RegEventHandler();

	private RegEventHandler() {

	}

	public static final RegEventHandler getInstance() {
		return instance;
	}

	/**
	 * Splits the path at its first space into command and remainder, so "QHAB 123" gives {"QHAB",
	 * "123"}. A failed cast, a null path or a path with no space yields null.
	 */
	private String[] parseMessage(Object ob) {
		String result[] = null;
		try {
			com.bratavio.java.asset.TransferRequest req = (com.bratavio.java.asset.TransferRequest) ob;
			if (req == null) {
				LogHelper.log("LICENSE_MANAGER",
						1, "RegHandler: eventNotify: null message");
			} else {
				String data = req.getPath();
				int indexBlank = data.indexOf(' ');
				String command = data.substring(0, indexBlank);

				LogHelper.log("LICENSE_MANAGER",
						1,
						"RegHandler: eventNotify: ControlCmd: " + command);
				result = new String[2];
				result[0] = command;
				result[1] = data.substring(indexBlank + 1);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Unknown codes map to -1, which handle treats as ignored, and the initial 3 is always
	 * overwritten.
	 */
	private int mapRegType(String type) {
		int typeOfReg = 3;
		if (type.equals("QHAG")) {
			typeOfReg = 3;
		} else if (type.equals("QHAB")) {
			typeOfReg = 1;
		} else if (type.equals("QHAH")) {
			typeOfReg = 2;
		} else if (type.equals("QHAI")) {
			typeOfReg = 2;
		} else if (type.equals("QHAE")) {
			typeOfReg = 1;
		} else if (type.equals("QHAC")) {
			typeOfReg = 3;
		} else {
			typeOfReg = -1;
		}

		return typeOfReg;
	}

	@Override
	public int handle(int type, Object msg) {
		int result = 3;
		LogHelper.log("LICENSE_MANAGER", 1,
				"RegHandler: eventNotify.." + type);

		switch (type) {
		case 1: {
			String p_msg[] = parseMessage(msg);

			if (p_msg == null) {
				LogHelper.log("LICENSE_MANAGER",
						1, "RegHandler: eventNotify: Null Response: ");
				result = 3;
				break;
			}

			int typeOfReg = mapRegType(p_msg[0]);

			LogHelper.log("LICENSE_MANAGER",
					1, "RegHandler: eventNotify: RegType: "
							+ typeOfReg);
			if (typeOfReg == -1) {
				LogHelper.log("LICENSE_MANAGER",
						1, "RegHandler: eventNotify: RegType:Ignored ");
			} else {

				new SmsResponseHandler(this, typeOfReg, p_msg[1]).start();

				result = 1;

			}
		}
			break;
		}

		return result;
	}
}
