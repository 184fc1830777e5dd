/*
 * Holds one topic's summed scored mark, summed maximum mark and question count. It reads and
 * writes these as a three-element array in that order, matching ExamSection.getTopicTotals and
 * SubjectResult.
 */
package app.exam;

public class TopicStat {

	private double totalTmark=0.0;
	
	private double totalAmark=0.0;
	
	private int count=0;
	
	private String topicName;
	
	public TopicStat(String topicName,Double[] topic_stat){
		this.topicName=topicName;
		//Static{totalTmark,totalAmark,count}
		this.totalTmark=topic_stat[0];
		this.totalAmark=topic_stat[1];
		this.count=topic_stat[2].intValue();
	}
	
	public int getCount(){
		return this.count;
	}
	
	public double getTotalTmark(){
		return this.totalTmark;
	}
	
	public double getTotalAmark(){
		return this.totalAmark;
	}
	
	public Double[] toArray(){
		Double[] stat=new Double[3];
		stat[0]=this.totalTmark;
		stat[1]=this.totalAmark;
		stat[2]=new Double(this.count);
		return stat;
	}
	
}
