package com.bravitor.SpiritPotDK;

import java.io.Serializable;

/*消息推送的一条消息：内容，到期时间（毫秒），id*/
public class NotificationMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String message;
	private long mark;
	private int id;

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public long getMark()
	{
		return mark;
	}

	public void setMark(long mark)
	{
		this.mark = mark;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
}
