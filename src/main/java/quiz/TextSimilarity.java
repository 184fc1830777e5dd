/*
 * Scores how alike two texts are with TF-IDF weighted cosine similarity. similarity tokenizes both
 * texts, drops stop words, computes IDF over just those two documents, builds a weighted vector
 * for each and takes the cosine of the angle between them. The class is abstract and all its
 * methods are static, so it is used without an instance.
 */
package quiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.helpers.ArrayUtil;

public  abstract class TextSimilarity 
{
	/**
	 * Lower-case stop words; tokenize compares tokens exactly, so "The" is kept while "the" is
	 * dropped.
	 */
	private static String STOP_WORDS = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,"
		+ "few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,"
		+ "or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,"
		+ "he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,"
		+ "you,after,most,such,why,a,off,i,yours,so,the,having,once";
	
	 public static double cosineSimilarity(HashMap<String, Double> docVector1, HashMap<String, Double> docVector2) 
	 {
	    // Dot product over the product of magnitudes; an empty or all-zero vector gives 0/0, which
	    // is NaN.
	    return dotProduct(docVector1, docVector2) / (magnitude(docVector1) * magnitude(docVector2));
	 }

	 public static double dotProduct(HashMap<String, Double> vector1, HashMap<String, Double> vector2)
	 {
	    // Only words present in both maps add to the sum, so disjoint vectors give 0.
	    double dotProduct = 0.0;
	    for (String word : vector1.keySet()) 
	    {
	        // Sum over all words in both vectors: vector1_i * vector2_i.
	        if (vector2.containsKey(word)) 
	            dotProduct += vector1.get(word) * vector2.get(word);
	    }
	    return dotProduct;
	 }
	 
	 /**
	  * IDF here is the number of documents divided by the number containing the token, with no
	  * logarithm; with two documents a shared token gets 1.0 and a token in one gets 2.0.
	  */
	 public static HashMap<String, Double> computeIdf(ArrayList<ArrayList<String>> allDocTokens) 
	 {
		 HashMap<String, Double> cooccurences = new HashMap<String, Double>();
		 
		 double numDocs = allDocTokens.size();
		 for (ArrayList<String> tokenList : allDocTokens) 
		 {
			 // The HashSet counts each token at most once per document.
			 for (String token : new HashSet<String>(tokenList)) 
			 {
				 if (cooccurences.containsKey(token)) 
	            	cooccurences.put(token, cooccurences.get(token) + 1.0);
				 else 
					 cooccurences.put(token, 1.0);				 
			 }
		 }
		 
		 Set<String> allTokens = cooccurences.keySet();
		 HashMap<String, Double> IDF = new HashMap<String, Double>();
		 for (String token : allTokens) 
			 IDF.put(token, numDocs / cooccurences.get(token));
			 
		 return IDF;
	 }

	 public static double magnitude(HashMap<String, Double> vector) 
	 {
		 // For example a vector with weights 3 and 4 has magnitude 5.
		 return Math.sqrt(dotProduct(vector, vector));
	 }

	 public static boolean equalsIgnoreSpace(String s1, String s2)
	 {
		 // Case and all whitespace are ignored, so "New  York" equals "newyork".
		 s1 = s1.toLowerCase().replaceAll("\\s+", "");
		 s2 = s2.toLowerCase().replaceAll("\\s+", "");
		 return s1.equals(s2);
	 }
	 
	/**
	 * For example "cats eat fish" against "cats eat mice": cats and eat weigh 1/3 each, fish and
	 * mice 2/3 each; the dot product is 2/9, each magnitude is sqrt(6/9), giving 1/3.
	 */
	public static double similarity(String docTerms, String docTermsToCompare) 
	 {
		 ArrayList<String> termsDoc = tokenize(docTerms);
		 ArrayList<String> termsToCompare = tokenize(docTermsToCompare);
		 ArrayList<ArrayList<String>> allTerms = new ArrayList<ArrayList<String>>();
		 
		 allTerms.add(termsDoc);
		 allTerms.add(termsToCompare);
		 // The IDF covers both token lists, so every term either document has is found in
		 // idfVector.
		 HashMap<String, Double> idfVector = computeIdf(allTerms);
		 
		 HashMap<String, Double> tfidfVector1 = tfIdfVector(termsDoc, idfVector);
		 HashMap<String, Double> tfidfVector2 = tfIdfVector(termsToCompare, idfVector);

		 return cosineSimilarity(tfidfVector1, tfidfVector2);
	 }
	
	 public static HashMap<String, Double> termFrequency(ArrayList<String> terms) 
	 {
	    HashMap<String, Double> vector = new HashMap<String, Double>();
	    // Each occurrence adds 1/n, so a term seen twice in 4 tokens gets 0.5; an empty list gives
	    // an empty map.
	    double increment = 1.0 / (double)terms.size();
	    for (String term : terms) {
	        if (vector.containsKey(term)) 
	            vector.put(term, vector.get(term) + increment);
	        else 
	            vector.put(term, increment);
	    }

	    return vector;
	 }

	 public static HashMap<String, Double> tfIdfVector(ArrayList<String> terms, HashMap<String, Double> idfVector)
	 {
		 HashMap<String, Double> doc = new HashMap<String, Double>();
		 HashMap<String, Double> tfVector = termFrequency(terms);
	
		 // Multiplies each term frequency by its IDF.
		 for (String term : tfVector.keySet()) 
	        doc.put(term, tfVector.get(term) * idfVector.get(term));

		 return doc;
	 }

	 public static ArrayList<String> tokenize(String sentence) 
	 {
		 ArrayList<String> tokens = new ArrayList<String>();

		 // Splits on runs of non-word characters, so punctuation and spaces separate tokens.
		 String pattern = "\\W+";
		 String[] split = sentence.split(pattern);
		 String[] stopwords = STOP_WORDS.split(",");
		 
		 if (split != null && split.length > 0)       
		 {
		     // A leading delimiter yields an empty first piece, which the length check skips.
		     for (String term : split) 
		     	if (term.length() > 0 && !ArrayUtil.contains(stopwords, term))
		     		tokens.add(term);
		 }
		 return tokens;
	 }
}
