package app.report.preview;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One label is reused for every row, so each call must set the colours, text and icon again.
 */
class PrintIconRenderer extends JLabel implements ListCellRenderer
{
	private ImageIcon icon;
	private final PreviewFrame owner;
	
	  
	public PrintIconRenderer(PreviewFrame owner)
	{
		this.owner = owner;
		// The icon is loaded once here and shared by all rows; with no image the rows have no icon.
		Image image = PreviewFrame.getViewer(owner).loadImage("/images/print.gif", PreviewFrame.getViewer(owner).isReady);
		if (image != null)
			this.icon = new ImageIcon(image);
		// The label must be opaque, otherwise the selection background is not painted.
		setOpaque(true);
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// 선택되었을때 색상
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		// 선택되지 않았을때 색상
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		// 텍스트 , 기본장착된 이미지아이콘 대입
		setText(value.toString());
		setIcon(this.icon);
		// 객체되돌려줌
		return this;
	}
}
