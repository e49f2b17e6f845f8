/*
 * Reorders a flat ArrayList that holds fixed-size records laid end to end, sorting whole records
 * by the value at one offset inside each record. A selection-style pass sorts the key values and
 * mirrors every swap into an index array. The records are then copied out in ascending or
 * descending order.
 */
package lorronor.bas;

import common.log.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class Sot
{
	/**
	 * 某个数Collection按照ArrayList规则按照一定的位置、位置选择是否按照降序或支付串排列成缺省数序
	 * @param collection 准备进行排列的集合
	 * @param num 集合ArrayList中每个元素数组的元素个数
	 * @param key 集合中每个元素数组的位置（0开始）
	 * @param order 是否顺序（0）或降序（1）
	 */
    public static Collection sot(Collection collection, int num, int key, int order)
    {  
         Logger log = new Logger();
         ArrayList al = new ArrayList();
         try
         {        
	         // tmpn counts only whole records, so leftover elements are dropped. A non-ArrayList
	         // collection fails the cast, and num of 0 throws on division; both are caught and
	         // give an empty list.
	         int tmpn = ((ArrayList)collection).size()/num;
	         int tmpi = 0;
	         int tmpj = 0;
	         // tmpo[i] holds the original record index now sitting in sorted slot i. Each swap of
	         // key values swaps these entries too.
	         int[] tmpo = new int[tmpn];
	         Object smallest = null;
	         Object tmpt = null;
	         Object[] object = new Object[tmpn];
	         for (int i=0; i < tmpn; i++) 
	         {
	             object[i] = ((ArrayList)collection).get(i*num+key);
	             tmpo[i] = i;
	         }
	         for (int i=0; i < tmpn; i++) 
	         {
	             smallest = object[i];
	             for (int j=i+1; j < tmpn; j++)
	             {
	                // Keys must be mutually Comparable, or the exception is caught and an empty
	                // list is returned. Example: num=2, key=1 and [a,3,b,1] give records (a,3) and
	                // (b,1); order 0 returns [b,1,a,3].
	                if (((Comparable)object[j]).compareTo(smallest) < 0) 
	                {
	                   tmpt = smallest;
	                   smallest = object[j];
	                   object[j] = tmpt;
	                   tmpi = tmpo[i];
	                   tmpo[i] = tmpo[j];
	                   tmpo[j] = tmpi;
	                }
	             }
	             object[i] = smallest; 
	         }	       
	         int i = 0;
		     // Only 0 and 1 are handled; any other order value returns an empty list.
		     if (order == 0)
		     {						    
		        for (int j=0; j < tmpn; j++)
		        {
		           tmpj = tmpo[j];
		           for (int k=0; k < num; k++)
		           {		           
		                al.add(i++,((ArrayList)collection).get(tmpj*num+k));
		           }
		        } 
		     }
		     else if (order == 1)
		     {
		        for (int j=tmpn-1; j >= 0; j--)
		        {
		           tmpj = tmpo[j];
		           for (int k=0; k < num; k++)
		           {		           
		                al.add(i++,((ArrayList)collection).get(tmpj*num+k));
		           }
		        }
		     }
         }
     	 catch (Exception ex)
		 {
			 log.writeLog(Logger.ERROR, "", "", "CodSetSesBean","setSessionContext", ex.getMessage());
		 }
       return al;
    }

}
